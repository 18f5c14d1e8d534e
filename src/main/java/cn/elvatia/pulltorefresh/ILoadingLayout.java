package cn.elvatia.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * interface declaring what methods a LoadingLayout should have
 */
public interface ILoadingLayout {

	/**
	 * Set the label displayed when the header/footer is in Pull to Refresh
	 * state
	 *
	 * @param pullLabel
	 *            - CharSequence to display
	 */
	public void setPullLabel(CharSequence pullLabel);

	/**
	 * Set the label displayed when the header/footer is in Refreshing state
	 *
	 * @param refreshingLabel
	 *            - CharSequence to display
	 */
	public void setRefreshingLabel(CharSequence refreshingLabel);

	/**
	 * Set the label displayed when the header/footer is in Release to Refresh
	 * state
	 *
	 * @param releaseLabel
	 *            - CharSequence to display
	 */
	public void setReleaseLabel(CharSequence releaseLabel);
	
	/**
	 * 改变字体
	 */
	public void setTextTypeface(Typeface tf);

	/**
	 * 设置加载的图片
	 */
	public void setLoadingDrawable(Drawable imageDrawable);

	/**
	 * Set the label displayed about last update time.
	 */
	public void setLastUpdatedLabel(CharSequence dateLabel);

}
