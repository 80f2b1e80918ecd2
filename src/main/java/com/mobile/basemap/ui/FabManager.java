/*
 * A process-wide singleton that puts one button per loaded activity inside a container and toggles
 * them between a fanned-out row and hidden. load has to run before the first showActivityMenu,
 * because the button count comes from the stored list. Each call flips the shared mOpen flag after
 * starting the animations. The end listeners read that flag later, so opening leaves the buttons
 * visible and closing hides them.
 */
package com.mobile.basemap.ui;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.RelativeLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mobile.basemap.datamodel.BasemapActivity;

import java.util.ArrayList;
import java.util.List;

public class FabManager
{
	private static final FabManager ourInstance = new FabManager();
	private ArrayList<BasemapActivity> basemapActivities;
	private static final int FAB_MARGIN = 50;
	private int offsetX;
	private boolean mOpen;
	private List<FloatingActionButton> mFabs = new ArrayList<>();

	private FabManager()
	{
	}

	public static FabManager getInstance()
	{
		return ourInstance;
	}

	public void loadFabs(ArrayList<BasemapActivity> basemapActivities)
	{
		this.basemapActivities = basemapActivities;
	}

	public static void load(ArrayList<BasemapActivity> basemapActivities)
	{
		getInstance().loadFabs(basemapActivities);
	}

	public static void showActivityMenu(RelativeLayout relativeLayoutContainer)
	{
		getInstance().showActivityFabMenu(relativeLayoutContainer);
	}

	private void showActivityFabMenu(ViewGroup relativeLayoutContainer)
	{
		// The container's first child sets the spacing, so the container needs at least one child
		// that has already been measured.
		int fabWidth = relativeLayoutContainer.getChildAt(0).getMeasuredWidth();
		offsetX = fabWidth;

		// Buttons are created on the first call and again when the container changes, so a list
		// loaded later changes their number only then.
		if (mFabs.size() == 0 || mFabs.get(0).getParent() != relativeLayoutContainer)
		{
			for (FloatingActionButton oldFab : mFabs)
			{
				if (oldFab.getParent() instanceof ViewGroup)
				{
					((ViewGroup) oldFab.getParent()).removeView(oldFab);
				}
			}
			mFabs.clear();
			mOpen = false;
			for (int i = 0; i < basemapActivities.size(); i++)
			{
				ActivityFab fab = new ActivityFab(relativeLayoutContainer.getContext());
				relativeLayoutContainer.addView(fab);
				mFabs.add(fab);
			}
		}

		// With fabWidth 100, the first button moves to 150 and the second to 300, because each
		// adds FAB_MARGIN before use and its own width after. Closing moves every button back to 0
		// and fades it out.
		for (FloatingActionButton floatingActionButton : mFabs)
		{
			offsetX = offsetX + FAB_MARGIN;
			floatingActionButton.setVisibility(View.VISIBLE);
			floatingActionButton.animate()
					.translationX(mOpen ? 0 : offsetX)
					.setDuration(500)
					.alpha(mOpen ? 0.0f : 1.0f)
					.setListener(new Animator.AnimatorListener()
					{
						@Override
						public void onAnimationStart(Animator animation)
						{

						}

						@Override
						public void onAnimationEnd(Animator animation)
						{
							// This runs after the toggle at the end of the method, so mOpen here
							// holds the new state.
							if (!mOpen)
							{
								floatingActionButton.setVisibility(View.GONE);
							}
						}

						@Override
						public void onAnimationCancel(Animator animation)
						{

						}

						@Override
						public void onAnimationRepeat(Animator animation)
						{

						}
					})
					.start();
			offsetX = offsetX + fabWidth;
		}

		if (mOpen)
		{
			mOpen = false;
			offsetX = 0;
		}
		else
		{
			mOpen = true;
		}
	}
}
