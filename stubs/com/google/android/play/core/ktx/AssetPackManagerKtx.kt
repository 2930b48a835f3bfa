// Stand-in for the Play asset delivery ktx extensions (com.google.android.play.core.ktx): the
// suspending forms that the project calls, over the stand-in AssetPackManager.
package com.google.android.play.core.ktx

import com.google.android.play.core.assetpacks.AssetPackManager
import com.google.android.play.core.assetpacks.AssetPackStates

suspend fun AssetPackManager.requestFetch(packs: List<String>): AssetPackStates = fetch(packs)

suspend fun AssetPackManager.requestRemovePack(packName: String) = removePack(packName)
