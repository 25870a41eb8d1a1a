package com.oplus.phoneclone.feature

/**
 * Transfer into or out of the cloned system user (the second system beside the main one); the
 * paired phone offers it when it runs one.
 */
object ClonerSystemFeature
