// Stand-in for Crashlytics Answers: a Fabric kit that does nothing.
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit {
}
