/*
 * Holds three nullable key strings, two for Yandex and one for AppsFlyer.
 */
package app.analytics

data class AnalyticsKeys(val yandexDefaultKey: String?, val yandexClientKey: String?, val appsFlyerKey: String?)
