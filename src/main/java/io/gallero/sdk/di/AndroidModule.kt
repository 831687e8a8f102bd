/*
 * Supplies Dagger with Android framework objects, each taken from the one Application passed to
 * the constructor. Every provider is @Singleton, so within a component each value is fetched once
 * and reused.
 */
package io.gallero.sdk.di

import android.app.ActivityManager
import android.app.Application
import android.app.DownloadManager
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.AssetManager
import android.content.res.Resources
import android.preference.PreferenceManager

import dagger.Module
import dagger.Provides

import io.gallero.sdk.exceptions.base.SdkInjectionException

import javax.inject.Singleton

@Module
class AndroidModule(private val application: Application) {

    @Singleton
    @Provides
    fun providesPackageManager(): PackageManager = application.packageManager

    @Singleton
    @Provides
    fun providesSharedPreferences(): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(application)

    @Singleton
    @Provides
    fun providesAssetManager(): AssetManager = application.assets

    @Singleton
    @Provides
    fun providesResources(): Resources = application.resources

    @Singleton
    @Provides
    fun providesDownloadManager(): DownloadManager = application.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

    /**
     * Unlike the download service above, a missing or mistyped service here becomes an
     * SdkInjectionException rather than a cast error.
     */
    @Singleton
    @Provides
    fun providesActivityManager(): ActivityManager = application.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            ?: throw SdkInjectionException("Could not retrieve ActivityManager")

    /**
     * This and the Application provider hand out the same constructor object, so Context requests
     * get the application context, never an activity.
     */
    @Singleton
    @Provides
    fun providesContext(): Context = application

    @Singleton
    @Provides
    fun providesApplication(): Application = application
}
