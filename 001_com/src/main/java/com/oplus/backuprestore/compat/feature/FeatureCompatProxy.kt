/*
 * Implements IFeatureCompat by forwarding every call to delegate, which defaults to
 * FeatureCompatDefaults.getDefault().
 */
package com.oplus.backuprestore.compat.feature

import o3.FeatureCompatDefaults

class FeatureCompatProxy(private val delegate: IFeatureCompat = FeatureCompatDefaults.getDefault()) : IFeatureCompat by delegate
