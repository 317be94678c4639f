/*
 * Keeps one process-wide instance, built from the application context, that reads the cached
 * plugin rule spec, groups its plugins by series, picks which ones to show and prefetches their
 * icons. Callers register EasyPluginServiceListener objects, and one shared listener list receives
 * load results, icon download events and rule update outcomes. Loading runs either synchronously
 * through retrievePluginList or on an AsyncTask through retrievePluginListAsync.
 * updatePluginListAsync first checks the sync interval from the cached rules, then a per-day retry
 * allowance kept in preferences. Only if both pass does it start an EasyPluginSpecAsyncTask, whose
 * outcome triggers a fresh retrievePluginList for each listener. init must run before getInstance.
 */
package com.easy.platform;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.easy.platform.business.EasyPluginServiceListener;
import com.easy.platform.business.download.DownloadService;
import com.easy.platform.business.download.DownloadStateListener;
import com.easy.platform.business.json.EasyPluginJsonParseFactory;
import com.easy.platform.business.pref.EasyPluginPreferenceHelper;
import com.easy.platform.business.spec.EasyPluginSpecAsyncTask;
import com.easy.platform.model.EasyPlugin;
import com.easy.platform.model.EasyPluginProxy;
import com.easy.platform.model.spec.EasyPluginGroupSpec;
import com.easy.platform.model.spec.EasyPluginSpec;
import com.easy.platform.util.SDCardManager;
import com.easy.platform.util.apk.ApkUtil;
import com.easy.platform.util.date.DateUtil;
import com.easy.platform.util.log.LogHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 本地插件运行中心，提供插件列表加载、按时机从服务器更新插件规则等功能入口<br>
 * 插件列表加载、更新以及图标下载的状态通过注册的监听者回调<br>
 */
public class EasyPluginCenter extends ContextWrapper {
    /**
     * 唯一实例,通过init(Application)方法初始化
     */
    private static EasyPluginCenter sInstance;

    /**
     * 按插件priority升序排序的比较器
     */
    private static EasyPluginComparator sEasyPluginComparator = null;

    /**
     * 插件数据服务回调列表类
     */
    private ArrayList<EasyPluginServiceListener> mListeners = new ArrayList<EasyPluginServiceListener>();
    //<--------------------------更新插件列表相关变量--------------------------------------------------->
    /**
     * 更新插件规则任务的回调代理<br>
     * 接收更新任务的结果并转发给已注册的监听者<br>
     */
    private TaskListenerProxy mTaskListenerProxy = new TaskListenerProxy();
    //<--------------------------加载插件列表相关变量--------------------------------------------------->
    /**
     * 读取本地插件列表线程对象
     */
    private LoadPluginListAsyncTask mLoadPluginListAsyncTask = null;
    //<--------------------------业务层回调相关变量[变量、事件、回调函数]------------------------------------>
    /**
     * 插件图片下载状态回调代理对象
     */
    private ProxyDownloadStateListener mProxyDownloadStateListener = null;


    //--------------------------初期化平台实例[变量、事件、回调函数]------------------------------------>

    /**
     * 构造函数，初始化平台中心类实例
     *
     * @param base 上下文环境对象
     */
    private EasyPluginCenter(Context base) {
        super(base);
        // DownloadService must be initialised before getInstance is called on it below; the proxy
        // is registered once here so every icon download started later reports through this
        // center's listeners.
        DownloadService.init();
        mProxyDownloadStateListener = new ProxyDownloadStateListener();
        DownloadService.getInstance().setDwonloadStateListener(mProxyDownloadStateListener);
        // The comparator lives in a static field but is only created here, so the sorting in
        // loadPluginList and retrievePluginList relies on the singleton having been constructed
        // first.
        sEasyPluginComparator = new EasyPluginComparator();
    }

    /**
     * 初始化平台中心类实例
     *
     * @param application 平台业务核心Application类
     */
    public static final void init(Application application) {
        // Only the first call builds the instance; later calls return without changing it,
        // whatever Application they pass.
        if (sInstance == null) {
            sInstance = new EasyPluginCenter(application.getApplicationContext());
        }
    }

    /**
     * 获得平台业务核心类的唯一实例
     *
     * @return 返回平台业务核心类的唯一实例
     * @throws IllegalArgumentException 如果单例对象初始化不成功则抛出异常
     */
    public static EasyPluginCenter getInstance() {
        if (sInstance == null) {
            // Fails fast when init has not run, since every other method depends on the context
            // and download listener set up in the constructor.
            throw new IllegalArgumentException("Please ensure invoke [EasyPluginCenter.ini(Application application)] in CoreApplication.");
        }
        return sInstance;
    }

    //--------------------------注册、反注册回调[变量、事件、回调函数]------------------------------------>

    /**
     * 清空操作
     */
    private void clearListeners() {
        mListeners.clear();
    }

    private void ensureListenerList() {
        // mListeners is already created at declaration; this guard only re-creates it if the field
        // is null.
        if (mListeners == null) {
            mListeners = new ArrayList<EasyPluginServiceListener>();
        }
    }

    public void addEasyPluginServiceListener(EasyPluginServiceListener listener) {
        ensureListenerList();
        // Duplicates are not filtered, so a listener added twice receives every callback twice;
        // ArrayList.remove drops only the first matching occurrence per call.
        mListeners.add(listener);
    }

    public void removeEasyPluginServiceListener(EasyPluginServiceListener listener) {
        ensureListenerList();
        mListeners.remove(listener);
    }

    /**
     * 根据本地缓存的插件规则判断是否显示新标记
     *
     * @return 规则中允许显示新标记时返回true，无规则时返回false
     */
    public boolean isEnableShowNewmark() {
        boolean result = false;
        // Unlike loadPluginList, spec.isEnable() is not consulted here, so a disabled spec can
        // still report true.
        EasyPluginSpec spec = EasyPluginPreferenceHelper.getSpec(getApplicationContext());
        if (spec != null) {
            EasyPluginGroupSpec groupSpec = EasyPluginJsonParseFactory.parseGroupSpec(spec.getGroupSpecContent());
            if (groupSpec != null) {
                result = groupSpec.isShowNewmark();
            }
        }
        return result;
    }

    //<-------------------------------------加载插件逻辑------------------------------------------->

    /**
     * 从本地缓存的插件规则中加载插件列表，规则被禁用时返回null
     *
     * @return 按priority排序的插件列表集合
     */
    private ArrayList<EasyPlugin> loadPluginList() {
        ArrayList<EasyPlugin> plugins = null;
        EasyPluginSpec spec = EasyPluginPreferenceHelper.getSpec(getApplicationContext());

        if (spec != null) {
            // A cached but disabled spec yields null, exactly as if no spec were cached.
            if (spec.isEnable()) {
                EasyPluginGroupSpec groupSpec = EasyPluginJsonParseFactory.parseGroupSpec(spec.getGroupSpecContent());
                if (groupSpec != null) {
                    plugins = groupSpec.getPluginList();
                    // Sorts the list returned by getPluginList in place by ascending priority, so
                    // each series list built later in dispatchArray keeps that order.
                    Collections.sort(plugins, sEasyPluginComparator);
                }
            } else {
                LogHelper.i("TagForPlugin", "spec is disable, just return null");
            }
        }
        return plugins;
    }

    /**
     * 根据插件列表分配插件到所属系列，便于进一步处理同一系列的插件规则
     *
     * @param seriesPlugins 规则输入源，系列插件分配的目标地址
     * @param allPlugins    所有分配前的插件数组
     */
    private synchronized void dispatchArray(HashMap<Integer, ArrayList<EasyPlugin>> seriesPlugins, ArrayList<EasyPlugin> allPlugins) {
        // The map is cleared first so a reused map never mixes in series from an earlier call; on
        // null or empty input it is left empty.
        seriesPlugins.clear();//清空系列插件Map对象
        if (allPlugins == null || allPlugins.size() == 0) {
            return;//插件列表为空，直接返回
        }

        //根据插件的所在系列ID分装到同一个ArrayList
        Iterator<EasyPlugin> iterator = allPlugins.iterator();
        EasyPlugin easyPlugin = null;
        ArrayList<EasyPlugin> tempArrayList = null;
        while (iterator.hasNext()) {
            easyPlugin = iterator.next();
            // Worked example: plugins A(series 1), B(series 2), C(series 1) in that order give {1:
            // [A, C], 2: [B]}; an existing series list is extended and then stored again under the
            // same id.
            tempArrayList = seriesPlugins.get(easyPlugin.getBelongSeriesId());
            if (tempArrayList == null) {
                tempArrayList = new ArrayList<EasyPlugin>();
            }
            tempArrayList.add(easyPlugin);
            seriesPlugins.remove(easyPlugin.getBelongSeriesId());
            seriesPlugins.put(easyPlugin.getBelongSeriesId(), tempArrayList);
        }
    }

    /**
     * 从本地缓存的插件规则中获取可展示的插件列表 <br>
     * 同一系列的多个插件按handleMultiPluginInSeries的规则筛选 <br>
     *
     * @return 返回插件规则列表对象，如果为空代表无规则<br>
     */
    public synchronized ArrayList<EasyPluginProxy> retrievePluginList() {
        //正式进依据插件系列ID开始分发插件数据
        HashMap<Integer, ArrayList<EasyPlugin>> seriesPlugins = new HashMap<Integer, ArrayList<EasyPlugin>>();
        // Null rather than an empty list is returned when there is no spec, the spec is disabled
        // or no plugins are found; onPostExecute reports that as an unsuccessful load.
        ArrayList<EasyPluginProxy> result = null;
        //先从本地缓存的规则中读取插件列表
        ArrayList<EasyPlugin> plugins = loadPluginList();
        dispatchArray(seriesPlugins, plugins);

        // HashMap iteration order is unspecified, which is why the combined result is sorted again
        // by priority further down.
        Collection<ArrayList<EasyPlugin>> values = seriesPlugins.values();
        if (values == null || values.size() == 0) {
            return result;
        }
        //初始化输出插件规则对象
        result = new ArrayList<EasyPluginProxy>();
        List<EasyPlugin> tempArrayList = null;
        EasyPluginProxy temp = null;//临时插件数据
        for (ArrayList<EasyPlugin> arrayList : values) {
            tempArrayList = arrayList.subList(0, arrayList.size());//view of the whole series list
            // A series with a single plugin is shown as is, installed or not; only series with two
            // or more go through the install-based selection.
            if (1 == tempArrayList.size()) {
                temp = new EasyPluginProxy(tempArrayList.get(0));
                downloadIcon(temp);
                result.add(temp);
            } else if (tempArrayList.size() != 0) {
                handleMultiPluginInSeries(tempArrayList, result);
            }
        }

        if (result != null && result.size() != 0) {
            // Each series contributes at least one entry, so whenever values is non-empty the
            // result is non-empty and gets sorted here by ascending priority.
            Collections.sort(result, sEasyPluginComparator);
        } else {
            return result;
        }

        // In debug builds each chosen plugin is dumped before returning; the returned list is the
        // same either way.
        if (ApkUtil.isDebugModeEnable(sInstance)) {
            for (EasyPluginProxy easyPluginProxy : result) {
                easyPluginProxy.dump();
            }
            return result;
        }
        return result;
    }

    /**
     * 在后台线程加载插件列表，并将加载状态回调给已注册的监听者
     */
    public void retrievePluginListAsync() {
        // A new task is made on each call because an AsyncTask instance can execute only once; the
        // field holds only the most recent one.
        mLoadPluginListAsyncTask = new LoadPluginListAsyncTask();
        mLoadPluginListAsyncTask.execute();
    }

    /**
     * 处理同一个系列中的多个插件的逻辑，符合以下约束条件：<br>
     * 1、如果该系列中有插件已安装，则保留所有已安装的插件并向上传递 <br>
     * 2、如果都未安装，则保留orderInSeries最大的插件并向上传递 <br>
     *
     * @param plugins 相同系列Id的多个插件规则列表，为空时直接返回<br>
     * @param result  根据逻辑判断得到的可用插件类对象
     */
    private synchronized void handleMultiPluginInSeries(List<EasyPlugin> plugins, ArrayList<EasyPluginProxy> result) {
        // Installation checks below use the singleton itself as the context.
        Context context = sInstance;
        if (plugins == null || plugins.size() == 0) {
            return;
        }

        EasyPlugin easyPlugin = null;
        EasyPluginProxy temp = null;//临时插件数据
        boolean hasInstallPluginInSeries = false;
        Iterator<EasyPlugin> iterator = null;
        //-----先判断本系列是否已经有插件被安装过------------
        iterator = plugins.iterator();
        while (iterator.hasNext()) {
            easyPlugin = iterator.next();
            // This first loop only decides whether any plugin in the series is installed and stops
            // at the first hit; the second loop then collects every installed one.
            hasInstallPluginInSeries = ApkUtil.isInstalled(context, easyPlugin.getPluginPackageName());
            if (hasInstallPluginInSeries) {
                break;
            }
        }
        //----------保留该系列已安装的所有插件------------
        if (hasInstallPluginInSeries) {
            iterator = plugins.iterator();
            while (iterator.hasNext()) {
                easyPlugin = iterator.next();
                if (ApkUtil.isInstalled(context, easyPlugin.getPluginPackageName())) {
                    temp = new EasyPluginProxy(easyPlugin);
                    downloadIcon(temp);
                    result.add(temp);
                }
            }
            return;
        }

        //----------都未安装--保留该系列orderInSeries最大的插件------------
        EasyPlugin currentPlugin = null;
        // Worked example with nothing installed: orders X=2, Y=5, Z=5 keep Z, because >= lets a
        // later plugin with an equal order replace the current pick.
        int currentOrder = 0;
        iterator = plugins.iterator();
        while (iterator.hasNext()) {
            easyPlugin = iterator.next();
            if (easyPlugin.getOrderInSeries() >= currentOrder) {
                currentOrder = easyPlugin.getOrderInSeries();
                currentPlugin = easyPlugin;
            }
        }
        temp = new EasyPluginProxy(currentPlugin);
        downloadIcon(temp);
        result.add(temp);
    }

    /**
     * 预先下载插件已安装、未安装两种状态的图标
     */
    private void downloadIcon(EasyPlugin plugin) {
        // Both icon variants are requested up front so either can be shown when the install state
        // changes; progress comes back through ProxyDownloadStateListener.
        DownloadService.getInstance().retrieveImageDrawable(plugin.getIconInstalledUrl());
        DownloadService.getInstance().retrieveImageDrawable(plugin.getIconUninstalledUrl());
    }

    //----------触发更新插件列表的入口------------

    public void updatePluginListAsync() {
        // When the checks say it is not yet time, nothing is reported to listeners; only a started
        // task leads to an onUpdatePluginListCompleted callback.
        if (isTimeForUpdatePlugin()) {
            startUpdateAsyncTask();
        } else {
            LogHelper.v("TagForPlugin", "[doInBackground]It's  NOT time to sync spec with server...SKIP");
        }
    }

    /**
     * 判断是否请求服务器上的更新插件列表请求<br>
     * 注意：先检测同步间隔，再检测当天的重试次数，条件不符直接返回，不触发请求事件
     *
     * @return true 可以立即请求。否则返回false为条件不符直接返回。
     */
    private boolean isTimeForUpdatePlugin() {
        if (isTimeForSyncPlugin(getApplicationContext())) {
            // The daily check runs only after the interval check passes, which matters because
            // isTimeForTodaySyncTopApp writes the date and resets the retry count as side effects.
            if (isTimeForTodaySyncTopApp()) {
                return true;
            }
        }
        return false;
    }

    //--------------------------更新插件列表执行动作----------------------------------->

    private void startUpdateAsyncTask() {
        EasyPluginSpecAsyncTask task = new EasyPluginSpecAsyncTask(getApplicationContext());
        // The proxy forwards the task's success or failure to whatever listeners are registered
        // when the task finishes.
        task.setAsyncTaskListener(mTaskListenerProxy);
        task.execute();
    }

    //---------[先检测本地是否有spec规则]------------

    /**
     * 判断当前时间是否到了可以间隔时间同步一次服务器数据 <br>
     * SD卡未就绪时直接返回false，否则分两种逻辑：[无本地规则][有本地规则]<br>
     * 1、本地有规则文件，则判断是距离上一次同步是否大于规则中的请求间隔 <br>
     * 2、本地没有规则文件，直接返回true不影响流程 <br>
     *
     * @param context
     * @return true means need to sync spec with server
     */
    private boolean isTimeForSyncPlugin(Context context) {
        boolean result = false;
        // Without a ready SD card no sync is attempted at all, regardless of the cached rules.
        if (SDCardManager.isSDCardPrepared()) {
            long lastSyncTime = EasyPluginPreferenceHelper.getLastSyncTime(context);
            EasyPluginSpec spec = EasyPluginPreferenceHelper.getSpec(context);
            if (spec != null) {
                EasyPluginGroupSpec groupSpec = EasyPluginJsonParseFactory.parseGroupSpec(spec.getGroupSpecContent());
                // The parsed group spec is attached to this spec object so requestFrequency can be
                // read below; a spec whose content does not parse falls into the no-cache branch
                // and allows the sync.
                spec.setGroupSpec(groupSpec);
            }
            if (spec != null && spec.getGroupSpec() != null) {
                long interval = spec.getGroupSpec().getRequestFrequency();
                result = hasPassIntervalTimeForSyncWithServer(lastSyncTime, interval);
            } else {
                LogHelper.v("TagForPlugin", "[isTimeToSyncSpec]No cache data for next trigger time");
                LogHelper.v("TagForPlugin", "[isTimeToSyncSpec]First install? clear sdcard? sync new spec?");
                result = true;//没有缓存数据可以执行下面判断，直接放行
            }
        } else {
            result = false;
        }
        if (result) {
            LogHelper.d("TagForPlugin", "[isTimeToSyncSpec][YES]It's time for sync spec with server.");
        } else {
            LogHelper.v("TagForPlugin", "[isTimeToSyncSpec][NO]Not reach time for sync spec with server.");
        }
        return result;
    }

    private boolean hasPassIntervalTimeForSyncWithServer(long lastSyncTime, long interval) {
        boolean result = false;
        long current = System.currentTimeMillis();
        LogHelper.d("TagForPlugin", "Last sync time = " + DateUtil.getDateAsString(lastSyncTime));
        LogHelper.d("TagForPlugin", "Interval time = " + DateUtil.getMillisecondAsString(interval));
        // Worked example: last sync 10:00, interval 3,600,000 ms, now 10:30 gives a difference of
        // 1,800,000 ms, not greater, so no sync; at 11:01 it passes. Math.abs makes a last sync
        // time lying in the future count by its distance too.
        if (Math.abs(current - lastSyncTime) > interval) {
            result = true;
            LogHelper.d("TagForPlugin", "[Checkout][HAS Pass] sync server interval time.");
        } else {
            result = false;
            LogHelper.v("TagForPlugin", "[Checkout][NOT Pass] sync server interval time...STOP");
        }
        return result;
    }

    //---------[在上一条通过后判断自然日内重试次数]------------

    private boolean isTimeForTodaySyncTopApp() {
        Context context = getApplicationContext();
        boolean result = false;

        // The stored date is written in this method from getCurrentDateAsString2, so detecting the
        // same day is plain string equality in that format.
        String lastDate = EasyPluginPreferenceHelper.getLastSyncSpecDate(context);
        String currentDate = DateUtil.getCurrentDateAsString2();

        LogHelper.d("TagForPlugin", "[Checkout]Last sync TopApp Date = " + lastDate);

        if (!TextUtils.isEmpty(lastDate)) {
            if (currentDate.equals(lastDate)) {
                int hasTryTimes = EasyPluginPreferenceHelper.getTodayRetryTimesForSyncSpec(context);
                // The sync is allowed while the count is less than or equal to the maximum, so
                // with a maximum of 3, for example, a count of 3 still passes and 4 blocks; this
                // method only reads the count and never raises it.
                result = hasTryTimes <= EasyPluginPreferenceHelper.DEFAULT_MAX_TODAY_RETRY_TIMES_FOR_SYNC_SPEC
                        ? true : false;
                LogHelper.d("TagForPlugin", "[Checkout]Today retry times = " + hasTryTimes);
                if (result) {
                    LogHelper.d("TagForPlugin", "[Checkout][YES]Today allow sync.");
                } else {
                    LogHelper.v("TagForPlugin", "[Checkout][NO]Today no time to sync.");
                }
            } else {
                LogHelper.d("TagForPlugin", "[Checkout]It's new day");
                LogHelper.d("TagForPlugin", "[Checkout]Set Date = " + currentDate);
                // On a new day the stored date moves to today and the retry count is reset before
                // the sync is allowed.
                EasyPluginPreferenceHelper.setLastSyncSpecDate(context, currentDate);
                LogHelper.d("TagForPlugin", "[Checkout]Reset today retry times = 1");
                EasyPluginPreferenceHelper.resetTodayRetryTimesForSyncSpec(context);
                result = true;
            }
        } else {
            LogHelper.d("TagForPlugin", "[isTimeForTodaySyncTopApp]First install? OR has clear data?");
            // A missing stored date, as after first install or cleared data, is handled the same
            // way as a new day.
            EasyPluginPreferenceHelper.setLastSyncSpecDate(context, currentDate);
            EasyPluginPreferenceHelper.resetTodayRetryTimesForSyncSpec(context);
            result = true;
        }
        return result;
    }

    /**
     * 按照插件的priority升序排序
     */
    private class EasyPluginComparator implements Comparator<EasyPlugin> {
        @Override
        public int compare(EasyPlugin object1, EasyPlugin object2) {
            int value1 = object1.getPriority();
            int value2 = object2.getPriority();
            // Example: priorities 3 and 5 give -1, so 3 sorts first; comparing explicitly instead
            // of subtracting avoids int overflow on extreme priorities.
            return value1 > value2 ? 1 : (value1 < value2 ? -1 : 0);
        }
    }

    //--------------------------后台线程加载插件列表------------------------------------>

    private class LoadPluginListAsyncTask extends AsyncTask<Void, Void, ArrayList<EasyPluginProxy>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // onPreExecute and onPostExecute run on the main thread, while retrievePluginList runs
            // on a worker thread in doInBackground.
            if (mListeners != null && mListeners.size() != 0) {
                for (EasyPluginServiceListener listener : mListeners) {
                    listener.onLoadPluginListStart();
                }
            }
        }

        @Override
        protected ArrayList<EasyPluginProxy> doInBackground(Void... params) {
            return retrievePluginList();
        }

        @Override
        protected void onPostExecute(ArrayList<EasyPluginProxy> result) {
            super.onPostExecute(result);
            if (mListeners != null && mListeners.size() != 0) {
                for (EasyPluginServiceListener listener : mListeners) {
                    // The success flag only says whether a list came back; a null list means no
                    // spec, a disabled spec or no plugins.
                    listener.onLoadPluginListCompleted(result != null, result);
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (mListeners != null && mListeners.size() != 0) {
                for (EasyPluginServiceListener listener : mListeners) {
                    // Reached only when the task is cancelled; this class itself never calls
                    // cancel on it.
                    listener.onLoadPluginListCanceled();
                }
            }
        }

    }

    /**
     * 实现真正的图片下载回调接口，并实现后交由自定义的下载回调接口处理
     */
    private class ProxyDownloadStateListener implements DownloadStateListener {
        @Override
        public void onDownloadStart(String imageUrl) {
            // The image URL is not forwarded; listeners learn only that some icon download
            // started.
            if (mListeners != null && mListeners.size() != 0) {
                for (EasyPluginServiceListener listener : mListeners) {
                    listener.onDownloadIconStart();
                }
            }
        }

        @Override
        public void onDownloadFinish(boolean success, String imageUrl) {
            // Failed downloads produce no callback, so listeners may see a start without a
            // matching completion.
            if (success) {
                if (mListeners != null && mListeners.size() != 0) {
                    for (EasyPluginServiceListener listener : mListeners) {
                        listener.onDownloadIconCompleted();
                    }
                }
            }
        }
    }

    /**
     * 更新插件列表的后台异步线程回调监听类
     */
    private class TaskListenerProxy implements EasyPluginSpecAsyncTask.PluginAsyncTaskListener {
        @Override
        public void onUpdatePluginSuccess() {
            if (mListeners != null) {
                for (EasyPluginServiceListener listener : mListeners) {
                    // retrievePluginList is recomputed inside the loop, so each listener gets its
                    // own list and the icons are requested again once per listener.
                    listener.onUpdatePluginListCompleted(true, retrievePluginList());
                }
            } else {
                LogHelper.d("TagForPlugin", "[onUpdatePluginSuccess]No register listener to callback...SKIP");
            }
        }

        @Override
        public void onUpdatePluginFailed() {
            if (mListeners != null) {
                for (EasyPluginServiceListener listener : mListeners) {
                    // After a failed update, listeners still receive the list built from the rules
                    // cached before the attempt.
                    listener.onUpdatePluginListCompleted(false, retrievePluginList());
                }
            } else {
                LogHelper.d("TagForPlugin", "[onUpdatePluginFailed]No register listener to callback...SKIP");
            }
        }
    }
}
