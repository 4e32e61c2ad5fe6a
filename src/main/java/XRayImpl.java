import mc.ambientocclusion.xray.XRay;

/** What XRayClassTransformer's hooks call, beside the game's classes so as to name them. */
public class XRayImpl {
	/** -1 while X-ray is off: the method runs as before. Else 1 shows every side, 0 none. */
	public static int shouldSideBeRendered(aji block) {
		if (!XRay.isEnabled()) {
			return -1;
		}
		return XRay.isListed(aji.b(block)) ? 1 : 0;
	}

	public static void onKeyPressed(int keyCode) {
		if (XRay.toggle(keyCode)) {
			bao.B().g.a();
		}
	}
}
