/*
 * Declares a marker type that extends IGroupItem but adds no members of its own.
 */
package com.oplus.foundation.activity.adapter.bean

interface IProgressGroupItem : IGroupItem
