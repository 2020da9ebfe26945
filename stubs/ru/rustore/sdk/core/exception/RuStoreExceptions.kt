/*
 * Stand-in for the RuStore SDK's exceptions (the SDK is not served here): the store's failures
 * that the app tells apart.
 */
package ru.rustore.sdk.core.exception

class RuStoreNotInstalledException : RuntimeException("RuStore is not installed")

class RuStoreOutdatedException : RuntimeException("RuStore is outdated")

class RuStoreUserUnauthorizedException : RuntimeException("RuStore user is not signed in")
