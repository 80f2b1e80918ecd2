/*
 * Pairs a tutorial message with the view it points at and a gravity for placing it. All three
 * values are set only in the constructor and are only read afterwards.
 */
package com.mobile.basemap.ui;

import android.view.View;

/**
 * Tutorial resources
 */
public class TutorialStep
{
	private View element;
	private String message;
	private int gravity;

	public TutorialStep(String message, View element, int gravity)
	{
		this.message = message;
		this.element = element;
		this.gravity = gravity;
	}

	public String getMessage()
	{
		return message;
	}

	public View getElement()
	{
		return element;
	}

	public int getGravity()
	{
		return gravity;
	}
}
