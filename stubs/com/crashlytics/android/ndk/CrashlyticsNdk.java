// Stand-in for Crashlytics NDK (com.crashlytics.android.ndk.CrashlyticsNdk): the native crash kit.
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
}
