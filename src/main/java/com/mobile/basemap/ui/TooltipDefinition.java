package com.mobile.basemap.ui;

import android.view.View;

import com.mobile.basemap.R;

/**
 * We use an object in order to define a Tooltip
 *
 */
public class TooltipDefinition
{
	/**
	 * Ids are resource ids and are resolved by whoever shows the tooltip. Every field except theme
	 * is fixed at construction.
	 */
	private View element;
	private int gravity;
	private int resTitleId;
	private int resSubTitleId;
	private int resButtonTitleId;
	private int theme;
	private int arrowDirection;
	private boolean hideTitle;
	private int resMarginId;
	private boolean showLeftButton;
	private int resLeftButtonTitleId;
	private int image;
	private boolean hideImage;

	public TooltipDefinition(View view, int resTitleId, int resSubTitleId, int resButtonTitleId, int gravity,
							 int theme, int arrowDirection, boolean hideTitle)
	{
		// The margin defaults to R.dimen.simpletooltip_margin.
		this(view, resTitleId, resSubTitleId, resButtonTitleId, gravity, theme, arrowDirection, hideTitle, R.dimen
				.simpletooltip_margin);
	}

	public TooltipDefinition(View view, int resTitleId, int resSubTitleId, int resButtonTitleId, int gravity,
							 int theme, int arrowDirection, boolean hideTitle, int resMarginId)
	{
		// Defaults: no left button, left button title id 0, image 0 and image hidden.
		this(view, resTitleId, resSubTitleId, resButtonTitleId, gravity, theme, arrowDirection, hideTitle, resMarginId,
				false, 0, 0, true);
	}

	/**
	 * Full constructor
	 *
	 * @param element               view will be tutorial target
	 * @param resTitleId            Tutorial title id
	 * @param resSubTitleId         Tutorial subtitle id
	 * @param resButtonTitleId      Tutorial button title id
	 * @param gravity               Tooltip position
	 * @param theme                 Tooltip theme
	 * @param arrowDirection        Tooltip arrow direction
	 * @param hideTitle             Hide tutorial title
	 * @param resMarginId           Tooltip margin dimension id
	 * @param showLeftButton        Show left button
	 * @param resLeftButtonTitleId  Tutorial left button title id
	 * @param image                 Image id
	 * @param hideImage             Hide image
	 */
	public TooltipDefinition(View element, int resTitleId, int resSubTitleId, int resButtonTitleId, int gravity,
							 int theme, int arrowDirection, boolean hideTitle, int resMarginId,
							 boolean showLeftButton, int resLeftButtonTitleId, int image, boolean hideImage)
	{
		this.element = element;
		this.gravity = gravity;
		this.resTitleId = resTitleId;
		this.resSubTitleId = resSubTitleId;
		this.resButtonTitleId = resButtonTitleId;
		this.theme = theme;
		this.arrowDirection = arrowDirection;
		this.hideTitle = hideTitle;
		this.resMarginId = resMarginId;
		this.showLeftButton = showLeftButton;
		this.resLeftButtonTitleId = resLeftButtonTitleId;
		this.image = image;
		this.hideImage = hideImage;
	}

	public int getResTitleId()
	{
		return resTitleId;
	}

	public int getResMarginId()
	{
		return resMarginId;
	}

	public int getResSubTitleId()
	{
		return resSubTitleId;
	}

	public int getResButtonTitleId()
	{
		return resButtonTitleId;
	}

	public View getElement()
	{
		return element;
	}

	public int getGravity()
	{
		return gravity;
	}

	public int getArrowDirection()
	{
		return arrowDirection;
	}

	public boolean isHideTitle()
	{
		return hideTitle;
	}

	public int getTheme()
	{
		return theme;
	}

	/**
	 * Theme is the only value that can change after construction.
	 */
	public void setTheme(int theme)
	{
		this.theme = theme;
	}

	public boolean isShowLeftButton()
	{
		return showLeftButton;
	}

	public int getResLeftButtonTitleId()
	{
		return resLeftButtonTitleId;
	}

	/**
	 * Returns the image id given to the full constructor, or 0 from the shorter ones.
	 */
	public int getTutorialImage()
	{
		return image;
	}

	/**
	 * This is true unless the full constructor was given false.
	 */
	public boolean hideImage()
	{
		return hideImage;
	}
}
