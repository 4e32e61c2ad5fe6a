package mc.ambientocclusion.xray;

import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/** Hooks Block.shouldSideBeRendered and KeyBinding.onTick of the Minecraft 1.7.9 client. */
public class XRayClassTransformer extends ClassVisitor implements Opcodes {
	private String className;

	public XRayClassTransformer(ClassVisitor cv) {
		super(ASM5, cv);
	}

	@Override
	public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
		this.className = name;
		super.visit(version, access, name, signature, superName, interfaces);
	}

	@Override
	public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
		final String method = this.className + "." + name + desc;
		return new MethodVisitor(ASM5, super.visitMethod(access, name, desc, signature, exceptions)) {
			@Override
			public void visitCode() {
				super.visitCode();
				if (method.equals("aji.a(Lahl;IIII)Z")) {
					// if (XRayImpl.shouldSideBeRendered(this) >= 0) return it
					Label asBefore = new Label();
					visitVarInsn(ALOAD, 0);
					visitMethodInsn(INVOKESTATIC, "XRayImpl", "shouldSideBeRendered", "(Laji;)I", false);
					// If the hook returns -1, the jump carries the DUP'd copy to asBefore. The
					// frame there declares it beside the six locals (this, the world, four ints),
					// and POP drops it so the original body starts with an empty stack. Any other
					// value is returned at once.
					visitInsn(DUP);
					visitJumpInsn(IFLT, asBefore);
					visitInsn(IRETURN);
					visitLabel(asBefore);
					visitFrame(F_NEW, 6, new Object[] {"aji", "ahl", INTEGER, INTEGER, INTEGER, INTEGER}, 1, new Object[] {INTEGER});
					visitInsn(POP);
				}
				else if (method.equals("bal.a(I)V")) {
					// Slot 0 holds the key code, since bal.a is static.
					visitVarInsn(ILOAD, 0);
					visitMethodInsn(INVOKESTATIC, "XRayImpl", "onKeyPressed", "(I)V", false);
				}
			}
		};
	}
}
