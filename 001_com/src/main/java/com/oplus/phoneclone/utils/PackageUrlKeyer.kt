/*
 * Supplies Coil's cache key for PackageUrl data from the wrapped item alone, so both source values
 * of one item share a key.
 */
package com.oplus.phoneclone.utils

import coil.key.Keyer
import coil.request.Options
import utils.ItemKeys

class PackageUrlKeyer : Keyer<PackageUrl> {
    override fun key(data: PackageUrl, options: Options): String {
        return ItemKeys.cacheKey(data.item)
    }
}
