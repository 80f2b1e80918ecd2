package com.mobile.basemap.datamodel.viewPresenter;

/**
 * Base interface that any class that wants to act as a presenter in the MVP pattern should implement.
 */
public interface BasePresenter
{
    void subscribe();

    /**
     * Counterpart of subscribe; ContactInviteListFragmentPresenter cancels pending calls here.
     */
    void unsubscribe();
}
