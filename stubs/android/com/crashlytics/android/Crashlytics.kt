// Stand-in for the Crashlytics kit, which no registry here serves: a plain kit that Fabric.with accepts and that reports nothing.
package com.crashlytics.android

class Crashlytics
