// Stand-in for the Unity Ads SDK's listeners and failure helpers: the listener gets the placement and the error's message.
package com.unity3d.ads

interface IUnityAdsShowListener {
    fun onUnityAdsShowFailure(placementId: String?, message: String?)
}

interface IUnityAdsLoadListener {
    fun onUnityAdsFailedToLoad(placementId: String?, message: String?)
}

interface IUnityAdsInitializationListener {
    fun onInitializationFailed(error: UnityAds.UnityAdsInitializationError, message: String?)
}

object UnityAds {
    enum class UnityAdsInitializationError { INTERNAL_ERROR }

    fun a(listener: IUnityAdsShowListener, placementId: String?, error: Throwable?) =
        listener.onUnityAdsShowFailure(placementId, error?.message)

    fun c(listener: IUnityAdsLoadListener, placementId: String?, error: Throwable?) =
        listener.onUnityAdsFailedToLoad(placementId, error?.message)
}
