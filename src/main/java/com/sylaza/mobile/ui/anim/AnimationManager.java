package com.sylaza.mobile.ui.anim;

/**
 * 动画管理，进程内的动画开关
 */
public class AnimationManager {

	/** 动画开关，默认开启 */
	private static volatile boolean animation = true;

	/**
	 * 开启动画
	 */
	public static void openSwitch() {
		animation = true;
	}

	/**
	 * 关闭动画
	 */
	public static void shutSwitch() {
		animation = false;
	}

	/**
	 * 动画是否开启
	 * @return 是否开启
	 */
	public static boolean isAnimation() {
		// volatile makes a change visible to all threads. The switch is not saved and starts on
		// again in a new process.
		return animation;
	}

}
