package com.sylaza.mobile.app;

/**
 * 应用设置接口
 */
public interface IAppSetting {
	
	/**
	 * 动画是否开启
	 * @return boolean 是动画
	 */
	boolean isAnimation();
	
	/**
	 * 设置动画开关.
	 * 
	 * <p> flag默认为开启 </p>
	 * 
	 * @param flag  true 开启动画
	 */
	void setAnimation(boolean flag);
	
}
