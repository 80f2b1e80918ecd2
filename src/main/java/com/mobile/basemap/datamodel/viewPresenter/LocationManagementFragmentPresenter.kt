/*
 * Loads the follower list for a following/followers screen. With no network it reads the local
 * cache; otherwise it fetches from a remote observable and merges the results into the cache.
 * Every path ends by pushing users to the view, with a flag saying whether they came from the
 * cache, and then calling getAllSuccess. subscribe starts a load and unsubscribe cancels pending
 * requests.
 */
package com.mobile.basemap.datamodel.viewPresenter

import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.contracts.WhoIAmFollowingAndWhoFollowsMeContract
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class LocationManagementFragmentPresenter(
        private val mBasemapDataModel: BasemapDataModel,
        private val mView: WhoIAmFollowingAndWhoFollowsMeContract.View
) : WhoIAmFollowingAndWhoFollowsMeContract.Presenter {

    private val mCompositeDisposable = CompositeDisposable()

    init {
        // Registers itself with the view during construction, so the view holds its presenter
        // before any subscribe call.
        mView.setPresenter(this)
    }

    override fun getAll() {
        if (!mView.isNetworkAvailable()) {
            val users = mBasemapDataModel.getAllUsers()
            mBasemapDataModel.setAllFollowers(users)
            mView.setWhoFollowsMeAndWhoIFollow(users, true)
            mView.getAllSuccess()
        } else {
            // The fetch runs on the io scheduler and results are delivered on the main thread, so
            // the view can be updated directly.
            mCompositeDisposable.add(mBasemapDataModel.getAllFollowersObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ basemapUserResults ->
                    mBasemapDataModel.mergeWitchCache(basemapUserResults)
                    mBasemapDataModel.setAllFollowers(basemapUserResults)
                    mView.setWhoFollowsMeAndWhoIFollow(basemapUserResults, false)
                    mView.getAllSuccess()
                }, { throwable ->
                    mView.onNetworkError(throwable)
                    val users = mBasemapDataModel.getAllUsers()
                    mBasemapDataModel.setAllFollowers(users)
                    mView.setWhoFollowsMeAndWhoIFollow(users, true)
                    mView.getAllSuccess()

                })
            )
        }
    }

    override fun subscribe() {
        getAll()
    }

    override fun unsubscribe() {
        // clear disposes pending requests but keeps the container usable, so a later subscribe can
        // add new ones.
        mCompositeDisposable.clear()
    }


}
