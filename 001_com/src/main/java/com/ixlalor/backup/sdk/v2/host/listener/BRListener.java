package com.ixlalor.backup.sdk.v2.host.listener;

import android.os.Bundle;

import com.oplus.backuprestore.common.utils.ReflectUtils;

import com.ixlalor.backup.sdk.v2.host.BRPluginProxy;

import java.util.ArrayList;
import java.util.List;

/*
 * 备份恢复监听器
 */
public interface BRListener {

	/**
	 * Bundle keys and value helpers shared by both ends of the listener callbacks. Backup and
	 * restore reuse the same keys, and only the meaning of each value differs between them.
	 */
	public static final class ProgressConstants {

		/**
		 * 最大数
		 * <ul>
		 * <li>备份 - 手机待备份项的最大数</li>
		 * <li>恢复 - 手机待恢复项的最大数</li>
		 * </ul>
		 */
		public static final String MAX_COUNT = "max_count";

		/**
		 * 已经完成数
		 * <ul>
		 * <li>备份 - 已经完成的备份项数</li>
		 * <li>恢复 - 已经完成的恢复项数</li>
		 * </ul>
		 */
		public static final String COMPLETED_COUNT = "completed_count";

		/**
		 * 完成文件
		 * <ul>
		 * <li>备份 - 包含一组备份文件的路径</li>
		 * <li>恢复 - 包含一组恢复时被删除的文件路径</li>
		 * </ul>
		 */
		public static final String COMPLETED_FILE_PATHS = "completed_paths";

		/**
		 * 预览项数据总大小,单位(字节/B)
		 * <ul>
		 * <li>备份 - 手机中待备份项的数据总大小</li>
		 * <li>恢复 - 备份文件中待恢复项的数据总大小</li>
		 * </ul>
		 */
		public static final String PREVIEW_DATA_SIZE = "preview_data_size";

		/**
		 * 未完成项预计剩余时间,单位(毫秒/ms)
		 */
		public static final String UPDATE_REMAIN_TIME = "update_remain_time";

		/**
		 * 所有项预计剩余时间,单位(毫秒/ms)
		 */
		public static final String ALL_REMAIN_TIME = "all_remain_time";

		/**
		 * 备份/恢复 结果
		 * <ul>
		 * <li>{@link Helper#BR_RESULT_SUCCESS}: 成功</li>
		 * <li>{@link Helper#BR_RESULT_FAILED}: 失败</li>
		 * <li>{@link Helper#BR_RESULT_CANCEL}: 取消</li>
		 * </ul>
		 */
		public static final String BR_RESULT = "br_result";

		/**
		 * 预览项列表
		 * <ul>
		 * <li>备份 - 手机待备份项列表</li>
		 * <li>恢复 - 备份文件中待恢复项列表</li>
		 * </ul>
		 */
		public static final String PREVIEW_LIST = "preview_list";
		
		/**
		 * 预览已选择项列表
		 * <ul>
		 * <li>备份 - 首次为空,需要用户确定</li>
		 * <li>恢复 - 首次为空,需要用户确定</li>
		 * </ul>
		 */
		public static final String PREVIEW_SELECTED_LIST = "preview_selected_list";

		/*
		 * 无效的计数值
		 */
		public final static int INVALID_COUNT = Integer.MIN_VALUE;

		/**
		 * 预览项列表的子项标题
		 * <ul>
		 * <li>备份 - 手机待备份项标题</li>
		 * <li>恢复 - 备份文件中待恢复项标题</li>
		 * <ul>
		 */
		public static final String PREVIEW_LIST_ITEM_TITLE = "preview_list_item_title";

		/**
		 * 预览已选择项列表的子项默认是否选择(首次备份/恢复时)
		 * <ul>
		 * <li>备份 - 手机待备份项默认选择</li>
		 * <li>恢复 - 备份文件中待恢复项默认选择</li>
		 * <ul>
		 */
		public static final String PREVIEW_LIST_ITEM_DEFAULT_SELECTED = "preview_list_item_default_selected";

		/**
		 * 预览项列表的子项的数量
		 * <ul>
		 * <li>备份 - 手机待备份项子项的数量</li>
		 * <li>恢复 - 备份文件中待恢复项子项的数量</li>
		 * <ul>
		 */
		public static final String PREVIEW_LIST_ITEM_COUNT = "preview_list_item_count";

		/**
		 * 预览项列表的子项图标
		 * <ul>
		 * <li>备份 - 手机待备份项图标</li>
		 * <li>恢复 - 备份文件中待恢复项图标</li>
		 * <ul>
		 */
		public static final String PREVIEW_LIST_ITEM_ICON = "preview_list_item_icon";

		/**
		 * 预览项列表的子项副标题
		 * <ul>
		 * <li>备份 - 手机待备份项副标题</li>
		 * <li>恢复 - 备份文件中待恢复项副标题</li>
		 * <ul>
		 */
		public static final String PREVIEW_LIST_ITEM_SUB_TITLE = "preview_list_item_sub_title";

		/**
		 * 预览项列表的子项的备份的数据大小,单位(字节/B)
		 * <ul>
		 * <li>备份 - 手机待备份项子项的备份的数据大小</li>
		 * <li>恢复 - 备份文件中待恢复项子项的数据大小</li>
		 * <ul>
		 */
		public static final String PREVIEW_LIST_ITEM_DATA_SIZE = "preview_list_item_data_size";

		/**
		 * 预览项列表的子项的备份的缓存大小,单位(字节/B)
		 * <ul>
		 * <li>备份 - 手机待备份项子项的备份的缓存大小</li>
		 * <li>恢复 - 备份文件中待恢复项子项的缓存大小</li>
		 * <ul>
		 */
		public static final String PREVIEW_LIST_ITEM_CACHE_SIZE = "preview_list_item_cache_size";
		
		/**
		 * 预览项的包名
		 * <ul>
		 * <li>备份 - 手机待备份项包名</li>
		 * <li>恢复 - 备份文件中待恢复项包名</li>
		 * </ul>
		 */
		public static final String PREVIEW_LIST_ITEM_PACKAGE = "preview_list_item_package";

		/**
		 * Every getter here returns a fixed fallback when the bundle is null or the key is absent.
		 * Long values fall back to 0, strings and lists to null, and the result falls back to
		 * BR_RESULT_FAILED. Every putter silently does nothing on a null bundle, so a caller that
		 * passes null gets no error and no stored value.
		 */
		public static class Helper {

			/**
			 * {@link #BR_RESULT}值: 成功
			 */
			public static final int BR_RESULT_SUCCESS = 1;
			
			/**
			 * {@link #BR_RESULT}值: 失败
			 */
			public static final int BR_RESULT_FAILED = 2;
			
			/**
			 * {@link #BR_RESULT}值: 取消
			 */
			public static final int BR_RESULT_CANCEL = 3;

			/**
			 * 获取预览数据大小,单位(字节/B)
			 * <ul>
			 * <li>备份 - 手机中待备份项的数据总大小</li>
			 * <li>恢复 - 备份文件中待恢复项的数据总大小</li>
			 * </ul>
			 * 
			 * @param bundle 传不能为{@code null}
			 * @return 预览数据大小
			 */
			public static long getPreviewDataSize(Bundle bundle) {
				// A missing key and a genuine size of 0 both read back as 0, so a caller cannot
				// tell "not reported" from "empty".
				return bundle != null ? bundle.getLong(PREVIEW_DATA_SIZE, 0) : 0;
			}

			/**
			 * 放置预览数据大小,单位(字节/B)
			 * <ul>
			 * <li>备份 - 手机中待备份项的数据总大小</li>
			 * <li>恢复 - 备份文件中待恢复项的数据总大小</li>
			 * </ul>
			 * 
			 * @param bundle 传不为{@code null},否则啥都得不到
			 * @param previewDataSize 预览数据大小
			 */
			public static void putPreviewDataSize(Bundle bundle, long previewDataSize) {
				// A null bundle is ignored instead of thrown on. The value is simply lost, and a
				// later read returns 0.
				if (bundle != null) {
					bundle.putLong(PREVIEW_DATA_SIZE, previewDataSize);
				}
			}

			/**
			 * 获取未完成项预计剩余时间
			 * <ul>
			 * <li>备份 - 待完成的备份项预计剩余时间</li>
			 * <li>恢复 - 待完成的恢复项预计剩余时间</li>
			 * </ul>
			 * 
			 * @param bundle 传不能为{@code null}
			 * @return 预计剩余时间
			 */
			public static long getUpdateRemainTime(Bundle bundle) {
				// This reads 0 when the key is absent. That 0 cannot be told apart from "no time
				// remaining".
				return bundle != null ? bundle.getLong(UPDATE_REMAIN_TIME, 0) : 0;
			}

			/**
			 * 放置未完成项预计剩余时间
			 * <ul>
			 * <li>备份 - 待完成的备份项预计剩余时间</li>
			 * <li>恢复 - 待完成的恢复项预计剩余时间</li>
			 * </ul>
			 * 
			 * @param bundle 传不为{@code null},否则啥都得不到
			 * @param remainTime 预计剩余时间
			 */
			public static void putUpdateRemainTime(Bundle bundle, long remainTime) {
				if (bundle != null) {
					bundle.putLong(UPDATE_REMAIN_TIME, remainTime);
				}
			}

			/**
			 * 获取所有项预计剩余时间
			 * <ul>
			 * <li>备份 - 全部的备份项预计剩余时间</li>
			 * <li>恢复 - 所有的从备份文件中恢复项预计剩余时间</li>
			 * </ul>
			 * 
			 * @param bundle 传不能为{@code null}
			 * @return 预计剩余时间
			 */
			public static long getAllRemainTime(Bundle bundle) {
				// This has the same fallback as getUpdateRemainTime: an absent key reads as 0 ms.
				return bundle != null ? bundle.getLong(ALL_REMAIN_TIME, 0) : 0;
			}

			/**
			 * 放置所有项预计剩余时间
			 * <ul>
			 * <li>备份 - 全部的备份项预计剩余时间</li>
			 * <li>恢复 - 所有的从备份文件中恢复项预计剩余时间</li>
			 * </ul>
			 * 
			 * @param bundle 传不为{@code null},否则啥都得不到
			 * @param remainTime 预计剩余时间
			 */
			public static void putAllRemainTime(Bundle bundle, long remainTime) {
				if (bundle != null) {
					bundle.putLong(ALL_REMAIN_TIME, remainTime);
				}
			}

			/**
			 * 获取已经完成数
			 * <ul>
			 * <li>备份 - 已经完成的备份项数</li>
			 * <li>恢复 - 已经完成的恢复项数</li>
			 * </ul>
			 * 
			 * @param bundle 传不能为{@code null}
			 * @param defCompletedCount 默认已经完成数
			 * @return 已经完成数
			 */
			public static int getCompletedCount(Bundle bundle, int defCompletedCount) {
				// The supplied default is returned both for a null bundle and for a missing key.
				// Passing INVALID_COUNT here lets a caller detect "never set", because
				// Integer.MIN_VALUE cannot be a real count.
				return bundle != null ? bundle.getInt(COMPLETED_COUNT, defCompletedCount) : defCompletedCount;
			}

			/**
			 * 放置已经完成数
			 * <ul>
			 * <li>备份 - 已经完成的备份项数</li>
			 * <li>恢复 - 已经完成的恢复项数</li>
			 * </ul>
			 * 
			 * @param bundle 传不能为{@code null}
			 * @param completedCount 已经完成数
			 */
			public static void putCompletedCount(Bundle bundle, int completedCount) {
				if (bundle != null) {
					bundle.putInt(COMPLETED_COUNT, completedCount);
				}
			}

			/**
			 * 获取已经完成数,如果不存在返回0
			 * <ul>
			 * <li>备份 - 已经完成的备份项数</li>
			 * <li>恢复 - 已经完成的恢复项数</li>
			 * </ul>
			 * 
			 * @param bundle 传不能为{@code null}
			 * @return 已经完成数
			 */
			public static int getCompletedCount(Bundle bundle) {
				// Here the default is 0, so "not set" and "nothing completed yet" look the same.
				// Use the two-argument overload when the difference matters.
				return getCompletedCount(bundle, 0);
			}

			/**
			 * 获取完成文件
			 * <ul>
			 * <li>备份 - 包含一组备份文件的路径</li>
			 * <li>恢复 - 包含一组恢复时被删除的文件路径</li>
			 * </ul>
			 * 
			 * @param bundle 传不能为{@code null}
			 * @return 包含一组文件路径
			 */
			public static ArrayList<String> getCompletedPaths(Bundle bundle) {
				// This returns null, not an empty list, for both a null bundle and an absent key,
				// so callers must null-check before iterating.
				return bundle != null ? bundle.getStringArrayList(COMPLETED_FILE_PATHS) : null;
			}

			/**
			 * 放置完成文件
			 * <ul>
			 * <li>备份 - 包含一组备份文件的路径</li>
			 * <li>恢复 - 包含一组恢复时被删除的文件路径</li>
			 * </ul>
			 * 
			 * @param bundle 传不为{@code null},否则啥都得不到
			 * @param completedPaths 一组文件路径
			 */
			public static void putCompletedPaths(Bundle bundle, ArrayList<String> completedPaths) {
				if (bundle != null) {
					// The list is stored as passed. A null list is accepted and reads back as
					// null.
					bundle.putStringArrayList(COMPLETED_FILE_PATHS, completedPaths);
				}
			}

			/**
			 * 获取最大数
			 * <ul>
			 * <li>备份 - 手机待备份项的最大数</li>
			 * <li>恢复 - 手机待恢复项的最大数</li>
			 * </ul>
			 * 
			 * @param bundle 传不能为{@code null}
			 * @param defMaxCount 默认最大数
			 * @return 最大数
			 */
			public static int getMaxCount(Bundle bundle, int defMaxCount) {
				// The default covers both a null bundle and an absent key. INVALID_COUNT can serve
				// as a sentinel, as it does for completed counts.
				return bundle != null ? bundle.getInt(MAX_COUNT, defMaxCount) : defMaxCount;
			}

			/**
			 * 放置最大数
			 * <ul>
			 * <li>备份 - 手机待备份项的最大数</li>
			 * <li>恢复 - 手机待恢复项的最大数</li>
			 * </ul>
			 * 
			 * @param bundle 传不为{@code null},否则啥都得不到
			 * @param maxCount 最大数
			 */
			public static void putMaxCount(Bundle bundle, int maxCount) {
				if (bundle != null) {
					bundle.putInt(MAX_COUNT, maxCount);
				}
			}

			/**
			 * 获取最大数,如果不存在返回0
			 * <ul>
			 * <li>备份 - 手机待备份项的最大数</li>
			 * <li>恢复 - 手机待恢复项的最大数</li>
			 * </ul>
			 * 
			 * @param bundle 传不能为{@code null}
			 * @return 最大数
			 */
			public static int getMaxCount(Bundle bundle) {
				// An absent max count reads as 0. Callers dividing completed by max must guard
				// against this 0.
				return getMaxCount(bundle, 0);
			}
			
			/**
			 * 获取备份/恢复 结果,如果不存在返回{@link #BR_RESULT_FAILED}
			 * @param bundle  传不能为{@code null}
			 * @return 返回 备份/恢复是否成功 结果
			 */
			public static int getBRResult(Bundle bundle) {
				// A missing result defaults to failure, never to success. A bundle that never had
				// putBRResult called therefore reads as BR_RESULT_FAILED (2).
				return getBRResult(bundle, BR_RESULT_FAILED);
			}
			
			/**
			 * 获取备份/恢复 结果,如果不存在defaultResult
			 * 
			 * @param bundle 传不能为{@code null}
			 * @param defaultResult 默认 备份/恢复是否成功 结果
			 * @return 返回是/否失败结果
			 */
			public static int getBRResult(Bundle bundle, int defaultResult) {
				// The explicit default takes effect both for a null bundle and for a bundle
				// without BR_RESULT.
				if (bundle != null) {
					return bundle.getInt(BR_RESULT, defaultResult);
				} else {
					return defaultResult;
				}
			}
			
			
			/**
			 * 放置备份/恢复 结果
			 * @param bundle 传不能为{@code null}
			 * @param result 结果 BR_RESULT_*
			 */
			public static void putBRResult(Bundle bundle, int result) {
				if (bundle != null) {
					// The value is not checked against the BR_RESULT_* constants, so any int is
					// stored as is.
					bundle.putInt(BR_RESULT, result);
				}
			}
			

			/**
			 * 获取预览项列表
			 * <ul>
			 * <li>备份 - 手机待备份项列表</li>
			 * <li>恢复 - 备份文件中待恢复项列表</li>
			 * </ul>
			 * 
			 * @param bundle 传不能为{@code null}
			 * @return 预览数据项
			 */
			public static List<Bundle> getPreviewList(Bundle bundle) {
				// The list is read back with getParcelableArrayList, so its elements must be
				// Bundles for the List<Bundle> result to hold. A missing key yields null.
				return bundle != null ? bundle.getParcelableArrayList(PREVIEW_LIST) : null;
			}

			/**
			 * 放置预览项列表
			 * <ul>
			 * <li>备份 - 手机待备份项列表</li>
			 * <li>恢复 - 备份文件中待恢复项列表</li>
			 * </ul>
			 * 
			 * @param bundle 传不能为{@code null}
			 * @param previewList 预览数据项
			 */
			public static void putPreviewList(Bundle bundle, List<Bundle> previewList) {
				// The list is written through the ReflectUtils helper by name instead of a direct Bundle
				// call. The key and list go in an Object array that must match the String/List
				// parameter types given beside it.
				if (bundle != null) {
					// 通过反射调用 Bundle.putParcelableList
					ReflectUtils.invokeMethod(bundle, "android.os.Bundle", "putParcelableList", new Class[]{String.class, List.class}, new Object[]{PREVIEW_LIST, previewList});
				}
			}

			/**
			 * 获取预览已选择项列表
			 * <ul>
					 * <li>备份 - 手机待备份项列表</li>
					 * <li>恢复 - 备份文件中待恢复项列表</li>
			 * </ul>
			 * 
			 * @param bundle 传不能为{@code null}
			 * @return 预览已选择项列表
			 */
			public static List<Bundle> getPreviewSelectedList(Bundle bundle) {
				// This reads a key that no put method in this class ever writes, so the result is
				// null unless another writer filled it.
				return bundle != null ? bundle.getParcelableArrayList(PREVIEW_SELECTED_LIST) : null;
			}

			/**
			 * 放置预览已选择项列表,当前不做任何处理
			 * 
			 * @param bundle Bundle
			 * @param previewSelectedList 预览已选择项列表
			 */
			public static void putPreviewSelectedList(Bundle bundle, List<Bundle> previewSelectedList) {
			}

			/**
			 * 获取预览项列表的子项标题
			 * <ul>
				 * <li>备份 - 手机待备份项标题</li>
				 * <li>恢复 - 备份文件中待恢复项标题</li>
			 * <ul>
			 * 
			 * @param bundle 传不能为{@code null}
			 * @return 标题
			 */
			public static String getPreviewListItemTitle(Bundle bundle) {
				// An absent title reads as null, not an empty string.
				return bundle != null ? bundle.getString(PREVIEW_LIST_ITEM_TITLE) : null;
			}

			/**
			 * 放置预览项列表的子项标题
			 * <ul>
				 * <li>备份 - 手机待备份项标题</li>
				 * <li>恢复 - 备份文件中待恢复项标题</li>
			 * <ul>
			 * 传不能为{@code null}
			 * 
			 * @param bundle 传不能为{@code null}
			 * @param previewListItemTitle 预览项列表的子项标题
			 */
			public static void putPreviewListItemTitle(Bundle bundle, String previewListItemTitle) {
				if (bundle != null) {
					bundle.putString(PREVIEW_LIST_ITEM_TITLE, previewListItemTitle);
				}
			}

			/**
			 * 获取预览已选择项列表的子项默认是否选择(首次备份/恢复时)
			 * <ul>
				 * <li>备份 - 手机待备份项默认选择</li>
				 * <li>恢复 - 备份文件中待恢复项默认选择</li>
			 * <ul>
			 * 
			 * @param bundle 传不能为{@code null}
			 * @return 默认是否选择
			 */
			public static boolean getPreviewListItemDefaultSelected(Bundle bundle) {
				// A missing flag reads as false, so items are unselected by default unless the
				// sender set the flag.
				return bundle != null ? bundle.getBoolean(PREVIEW_LIST_ITEM_DEFAULT_SELECTED, false) : false;
			}

			/**
			 * 存放预览已选择项列表的子项默认是否选择(首次备份/恢复时)
			 * <ul>
				 * <li>备份 - 手机待备份项默认选择</li>
				 * <li>恢复 - 备份文件中待恢复项默认选择</li>
			 * <ul>
			 * 
			 * @param bundle 传不能为{@code null}
			 * @param previewListItemDefaultSelected 默认是否选择
			 */
			public static void putPreviewListItemDefaultSelected(Bundle bundle, boolean previewListItemDefaultSelected) {
				if (bundle != null) {
					bundle.putBoolean(PREVIEW_LIST_ITEM_DEFAULT_SELECTED, previewListItemDefaultSelected);
				}
			}

			/**
			 * 获取预览项列表的子项的数量
			 * <ul>
				 * <li>备份 - 手机待备份项子项的数量</li>
				 * <li>恢复 - 备份文件中待恢复项子项的数量</li>
			 * <ul>
			 * 
			 * @param bundle 传不能为{@code null}
			 * @return 数量
			 */
			public static int getPreviewListItemCount(Bundle bundle) {
				// An absent count reads as 0, the same as an empty item.
				return bundle != null ? bundle.getInt(PREVIEW_LIST_ITEM_COUNT, 0) : 0;
			}

			/**
			 * 放置预览项列表的子项的数量
			 * <ul>
				 * <li>备份 - 手机待备份项子项的数量</li>
				 * <li>恢复 - 备份文件中待恢复项子项的数量</li>
			 * <ul>
			 * 
			 * @param bundle 传不能为{@code null}
			 * @param previewListItemCount 数量
			 */
			public static void putPreviewListItemCount(Bundle bundle, int previewListItemCount) {
				if (bundle != null) {
					bundle.putInt(PREVIEW_LIST_ITEM_COUNT, previewListItemCount);
				}
			}

			/**
			 * 获取预览项列表的子项图标
			 * <ul>
				 * <li>备份 - 手机待备份项图标</li>
				 * <li>恢复 - 备份文件中待恢复项图标</li>
			 * <ul>
			 * 
			 * @param bundle 传不能为{@code null}
			 * @return 图标
			 */
			public static int getPreviewListItemIcon(Bundle bundle) {
				// The icon is stored as an int, and 0 is returned when it is missing. Callers
				// should treat 0 as "no icon" before using it.
				return bundle != null ? bundle.getInt(PREVIEW_LIST_ITEM_ICON, 0) : 0;
			}

			/**
			 * 放置预览项列表的子项图标
			 * <ul>
				 * <li>备份 - 手机待备份项图标</li>
				 * <li>恢复 - 备份文件中待恢复项图标</li>
			 * <ul>
			 * 
			 * @param bundle 传不能为{@code null}
			 * @param previewListItemIcon 图标
			 */
			public static void putPreviewListItemIcon(Bundle bundle, int previewListItemIcon) {
				if (bundle != null) {
					bundle.putInt(PREVIEW_LIST_ITEM_ICON, previewListItemIcon);
				}
			}

			/**
			 * 获取预览项列表的子项副标题
			 * <ul>
				 * <li>备份 - 手机待备份项副标题</li>
				 * <li>恢复 - 备份文件中待恢复项副标题</li>
			 * <ul>
			 * 
			 * @param bundle 传不能为{@code null}
			 * @return 副标题
			 */
			public static String getPreviewListItemSubTitle(Bundle bundle) {
				// An absent subtitle reads as null.
				return bundle != null ? bundle.getString(PREVIEW_LIST_ITEM_SUB_TITLE) : null;
			}

			/**
			 * 放置预览项列表的子项副标题
			 * <ul>
				 * <li>备份 - 手机待备份项副标题</li>
				 * <li>恢复 - 备份文件中待恢复项副标题</li>
			 * <ul>
			 * 
			 * @param bundle 传不能为{@code null}
			 * @param previewListItemSubTitle 副标题
			 */
			public static void putPreviewListItemSubTitle(Bundle bundle, String previewListItemSubTitle) {
				if (bundle != null) {
					bundle.putString(PREVIEW_LIST_ITEM_SUB_TITLE, previewListItemSubTitle);
				}
			}

			/**
			 * 获取预览项列表的子项的备份的数据大小,单位(字节/B)
			 * <ul>
				 * <li>备份 - 手机待备份项子项的备份的数据大小</li>
				 * <li>恢复 - 备份文件中待恢复项子项的数据大小</li>
			 * <ul>
			 * 
			 * @param bundle 传不能为{@code null}
			 * @return 备份的数据大小
			 */
			public static long getPreviewListItemSubDataSize(Bundle bundle) {
				// This reads PREVIEW_LIST_ITEM_DATA_SIZE despite the "SubDataSize" method name. A
				// missing value reads as 0 bytes.
				return bundle != null ? bundle.getLong(PREVIEW_LIST_ITEM_DATA_SIZE, 0) : 0;
			}

			/**
			 * 放置带预览项列表的子项的备份的数据大小,单位(字节/B)
			 * <ul>
				 * <li>备份 - 手机待备份项子项的备份的数据大小</li>
				 * <li>恢复 - 备份文件中待恢复项子项的数据大小</li>
			 * <ul>
			 * 
			 * @param bundle 传不能为{@code null}
			 * @param previewListItemSubDataSize 备份的数据大小
			 */
			public static void putPreviewListItemSubDataSize(Bundle bundle, long previewListItemSubDataSize) {
				if (bundle != null) {
					bundle.putLong(PREVIEW_LIST_ITEM_DATA_SIZE, previewListItemSubDataSize);
				}
			}

			/**
			 * 获取预览项列表的子项的备份的缓存大小,单位(字节/B)
			 * <ul>
				 * <li>备份 - 手机待备份项子项的备份的缓存大小</li>
				 * <li>恢复 - 备份文件中待恢复项子项的缓存大小</li>
			 * <ul>
			 * 
			 * @param bundle 传不能为{@code null}
			 * @return 备份的缓存大小
			 */
			public static long getPreviewListItemSubCacheSize(Bundle bundle) {
				// A missing cache size reads as 0 bytes.
				return bundle != null ? bundle.getLong(PREVIEW_LIST_ITEM_CACHE_SIZE, 0) : 0;
			}
			
			/**
			 * 放置预览项列表的子项的备份的缓存大小,单位(字节/B)
			 * <ul>
				 * <li>备份 - 手机待备份项子项的备份的缓存大小</li>
				 * <li>恢复 - 备份文件中待恢复项子项的缓存大小</li>
			 * <ul>
			 * 
			 * @param bundle 传不能为{@code null}
			 * @param previewListItemSubCacheSize 备份的缓存大小
			 */
			public static void putPreviewListItemSubCacheSize(Bundle bundle, long previewListItemSubCacheSize) {
				if (bundle != null) {
					bundle.putLong(PREVIEW_LIST_ITEM_CACHE_SIZE, previewListItemSubCacheSize);
				}
			}
			
			/**
			 * 获取预览项的包名
			 * <ul>
				 * <li>备份 - 手机待备份项包名</li>
				 * <li>恢复 - 备份文件中待恢复项包名</li>
			 * <ul>
			 * 
			 * @param bundle 传不能为{@code null}
			 * @return 预览项的包名
			 */
			public static String getPreviewListItemPackage(Bundle bundle) {
				// A missing package name reads as null. Callers matching on package must
				// null-check.
				return bundle != null ? bundle.getString(PREVIEW_LIST_ITEM_PACKAGE) : null;
			}
			
			/**
			 * 存放预览项的包名
			 * <ul>
				 * <li>备份 - 手机待备份项包名</li>
				 * <li>恢复 - 备份文件中待恢复项包名</li>
			 * <ul>
			 * 
			 * @param bundle 传不能为{@code null}
			 * @param previewListItemPackage 预览项的包名
			 */
			public static void putPreviewListItemPackage(Bundle bundle, String previewListItemPackage) {
				if (bundle != null) {
					bundle.putString(PREVIEW_LIST_ITEM_PACKAGE, previewListItemPackage);
				}
			}

		}
	}

	/**
	 * 监听备份恢复状态改变.
	 * @param plugin {@link BRPluginProxy}
	 * @param progressBundle Bundle
	 */
	void onProgressChanged(BRPluginProxy plugin, Bundle progressBundle);

	/**
	 * 监听备份恢复错误状态.
	 * @param plugin {@link BRPluginProxy}
	 * @param errBundle Bundle
	 */
	void onError(BRPluginProxy plugin, Bundle errBundle);
	
	/**
	 * 监听 备份恢复 项已经创建.
	 * @param plugin {@link BRPluginProxy}
	 * @param createBundle Bundle
	 */
	void onPluginCreate(BRPluginProxy plugin, Bundle createBundle);
	
	/**
	 * 监听备份恢复项开始准备.
	 * @param plugin {@link BRPluginProxy}
	 * @param prepareBundle Bundle
	 */
	void onPluginPrepare(BRPluginProxy plugin, Bundle prepareBundle);
	
	/**
	 * 监听备份恢复项开始.
	 * @param plugin {@link BRPluginProxy}
	 * @param startBundle Bundle
	 */
	void onPluginStart(BRPluginProxy plugin, Bundle startBundle);
	
	/**
	 * 监听备份恢复项预览回调.
	 * @param plugin {@link BRPluginProxy}
	 * @param previewBundle Bundle
	 */
	void onPluginPreview(BRPluginProxy plugin, Bundle previewBundle);
	
	
	/**
	 * 监听备份恢复项结束.
	 * @param plugin {@link BRPluginProxy}
	 * @param endBundle Bundle
	 */
	void onPluginEnd(BRPluginProxy plugin, Bundle endBundle);
	
	/**
	 * 监听全部备份恢复项结束.
	 * @param mergeBundle Bundle
	 */
	void onAllEnd(Bundle mergeBundle);

}
