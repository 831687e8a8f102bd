/*
 * Wires the SDK's file storage for documents, pages and draft pages, choosing between custom-path
 * and internal implementations and between plain and encrypted file I/O. Storage objects get the
 * one PageStorageSettings and FileIOProcessor this module provides, so all of them share one I/O
 * policy. Both policies come from companion-object state that is read when Dagger first asks for
 * them, so the setters must run before the component resolves those bindings.
 */
package io.gallero.sdk.di

import android.app.Application
import android.preference.PreferenceManager

import dagger.Module
import dagger.Provides

import io.gallero.sdk.exceptions.crypto.EncryptionInitException
import io.gallero.sdk.persistence.FileStorageSettings
import io.gallero.sdk.persistence.document.CustomDocumentStorage
import io.gallero.sdk.persistence.document.DocumentStorage
import io.gallero.sdk.persistence.document.InternalDocumentStorage
import io.gallero.sdk.persistence.fileio.DefaultFileIOProcessor
import io.gallero.sdk.persistence.fileio.EncryptedFileIOProcessor
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.persistence.fileio.ImageFileIOProcessor
import io.gallero.sdk.persistence.page.DocumentPageStorage
import io.gallero.sdk.persistence.page.DocumentPageStorageImpl
import io.gallero.sdk.persistence.page.DocumentPageStorageProcessor
import io.gallero.sdk.persistence.page.PageStorageSettings
import io.gallero.sdk.persistence.page.legacy.CustomPageStorage
import io.gallero.sdk.persistence.page.legacy.InternalPageStorage
import io.gallero.sdk.persistence.page.legacy.LegacyPageStorage
import io.gallero.sdk.persistence.page.legacy.PageFileStorage
import io.gallero.sdk.persistence.page.legacy.PageStorageProcessor
import io.gallero.sdk.persistence.page.legacy.draft.CustomDraftPageStorage
import io.gallero.sdk.persistence.page.legacy.draft.DraftPageFileStorage
import io.gallero.sdk.persistence.page.legacy.draft.DraftPageStorage
import io.gallero.sdk.persistence.page.legacy.draft.DraftPageStorageProcessor
import io.gallero.sdk.persistence.page.legacy.draft.InternalDraftPageStorage

import javax.inject.Singleton

import kotlin.jvm.JvmStatic

/**
 * A null customSdkFilesPath selects the Internal storages, and a non-null path selects the Custom
 * ones given that path.
 */
@Module
internal class SdkStorageModule(private val application: Application, val customSdkFilesPath: String?) {

    @Provides
    @Singleton
    fun provideDocumentPageStorage(pageStorageSettings: PageStorageSettings, documentStorage: DocumentStorage): DocumentPageStorage {
        // Gets the same DocumentStorage singleton that provideDocumentStorage returns, so pages
        // follow the same custom or internal storage choice as documents.
        return DocumentPageStorageImpl(pageStorageSettings, documentStorage)
    }

    @Provides
    @Singleton
    fun provideDocumentStorage(): DocumentStorage {
        PreferenceManager.getDefaultSharedPreferences(application)
        return if (customSdkFilesPath != null) CustomDocumentStorage(application, customSdkFilesPath) else InternalDocumentStorage(application)
    }

    @Provides
    @Singleton
    fun provideDraftPageFileStorage(draftPageStorageProcessor: DraftPageStorageProcessor, draftPageStorage: DraftPageStorage, fileIOProcessor: FileIOProcessor): DraftPageFileStorage {
        return DraftPageFileStorage(draftPageStorageProcessor, draftPageStorage, fileIOProcessor)
    }

    @Provides
    @Singleton
    fun provideDraftPageStorage(pageStorageSettings: PageStorageSettings): DraftPageStorage {
        return if (customSdkFilesPath != null) CustomDraftPageStorage(application, pageStorageSettings, customSdkFilesPath) else InternalDraftPageStorage(application, pageStorageSettings)
    }

    @Provides
    @Singleton
    fun provideFileIOProcessor(): FileIOProcessor {
        // Read once per component: the result is @Singleton, so calling setFileStorageSettings
        // afterwards does not change the processor already handed out.
        if (fileStorageSettings.encryptionEnabled) {

            // A custom processor replaces the built-in encrypted one only when encryption is on;
            // with encryption off the else branch returns DefaultFileIOProcessor and any custom
            // processor is ignored.
            return fileStorageSettings.customFileIOProcessor ?: run {
                try {
                    EncryptedFileIOProcessor(application)
                } catch (@Suppress("ExceptionRaisedInUnexpectedLocation") e: NoClassDefFoundError) {
                    // NoClassDefFoundError means a class the encrypted processor needs cannot be
                    // found at runtime; it is rethrown as EncryptionInitException so callers get
                    // an SDK exception.
                    throw EncryptionInitException("Could not initialize an encrypted image storage! Please, check that you added dependency on io.gallero:bundle[barcode]-sdk-crypto-persistence:VERSION")
                }
            }

        } else {
            return DefaultFileIOProcessor(application)
        }
    }

    @Provides
    @Singleton
    fun provideLegacyPageFileStorage(pageStorageProcessor: PageStorageProcessor, pageStorage: LegacyPageStorage, fileIOProcessor: FileIOProcessor): PageFileStorage {
        return PageFileStorage(pageStorageProcessor, pageStorage, fileIOProcessor)
    }

    @Provides
    @Singleton
    fun provideLegacyPageStorage(pageStorageSettings: PageStorageSettings): LegacyPageStorage {
        return if (customSdkFilesPath != null) CustomPageStorage(application, pageStorageSettings, customSdkFilesPath) else InternalPageStorage(application, pageStorageSettings)
    }

    @Provides
    @Singleton
    fun providePageFileStorage(pageStorageProcessor: DocumentPageStorageProcessor, pageStorage: DocumentPageStorage, fileIOProcessor: FileIOProcessor): io.gallero.sdk.persistence.page.PageFileStorage {
        return io.gallero.sdk.persistence.page.PageFileStorage(pageStorageProcessor, pageStorage, fileIOProcessor)
    }

    @Provides
    @Singleton
    fun providePageStorageSettings(): PageStorageSettings {
        // With no setPageStorageSettings call the default builder output is used; as with file
        // settings, a later call has no effect on this component's value.
        return pageStorageSettings ?: PageStorageSettings.Builder().build()
    }

    @Provides
    @Singleton
    fun provideImageFileIOProcessor(fileIOProcessor: FileIOProcessor): ImageFileIOProcessor {
        // Returns the same instance, so the image and general file processors are one object, and
        // FileIOProcessor is a subtype of ImageFileIOProcessor.
        return fileIOProcessor
    }

    companion object {
        /**
         * Companion state is process-wide and shared by every module instance; file encryption
         * starts disabled until setFileStorageSettings replaces it.
         */
        private var pageStorageSettings: PageStorageSettings? = null
        private var fileStorageSettings = FileStorageSettings.Builder()
                .useFileEncryption(false)
                .build()

        /**
         * Call before the component first resolves PageStorageSettings, as that binding and every
         * storage built on it are cached.
         */
        @JvmStatic
        fun setPageStorageSettings(pageStorageSettings: PageStorageSettings) {
            SdkStorageModule.pageStorageSettings = pageStorageSettings
        }

        @JvmStatic
        fun setFileStorageSettings(fileStorageSettings: FileStorageSettings) {
            SdkStorageModule.fileStorageSettings = fileStorageSettings
        }
    }
}
