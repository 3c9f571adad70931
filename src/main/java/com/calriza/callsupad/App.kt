/*
 * Application subclass that, at process start, publishes itself and one database session through
 * companion properties, then seeds data, prepares the sound pool, applies the current locale and
 * starts analytics with automatic page tracking. Other code reads App.instance and App.daoSession,
 * which are lateinit, so reading either before onCreate runs throws.
 */
package com.calriza.callsupad

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.multidex.MultiDex
import com.calriza.callsupad.db.DBHelper
import com.calriza.callsupad.db.DaoMaster
import com.calriza.callsupad.db.DaoSession
import com.calriza.callsupad.domain.utils.isApkInDebug
import com.calriza.callsupad.manager.SoundPoolManage
import com.calriza.callsupad.utils.LanguageUtils
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

@SuppressLint("StaticFieldLeak")
class App : Application() {

    companion object {
        @JvmStatic
        lateinit var instance: App
            private set

        @JvmStatic
        lateinit var daoSession: DaoSession
            private set
    }

    @JvmField
    var isApkInDebug: Boolean = false

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installed here, before onCreate, so classes in secondary dex files can load once startup
        // code runs.
        MultiDex.install(base)
    }

    override fun onCreate() {
        super.onCreate()
        // Must be set before initGreenDao, which passes instance as the database context.
        instance = this
        this.isApkInDebug = this.applicationContext.isApkInDebug()
        initGreenDao()
        // Runs after initGreenDao, so daoSession is already set when seeding starts.
        DBHelper.initializationCodeData(this)
        SoundPoolManage.getInstance()
        LanguageUtils.changeAppLanguage(this, LanguageUtils.getCurrentLocale())
        UMConfigure.init(this, getString(R.string.umeng_key), "google", UMConfigure.DEVICE_TYPE_PHONE, "")
        //使用集成自动页面统计
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
    }

    private fun initGreenDao() {
        // greenDAO's DevOpenHelper drops and recreates every table when the schema version rises,
        // so stored rows do not survive such an upgrade.
        val helper: DaoMaster.DevOpenHelper = DaoMaster.DevOpenHelper(instance, "calls_up_ad.db")
        val db: SQLiteDatabase = helper.writableDatabase
        val daoMaster = DaoMaster(db)
        daoSession = daoMaster.newSession()
    }
}
