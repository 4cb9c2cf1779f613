// Stand-in for Play services' call status: the stand-in calls always succeed, so it carries nothing.
package com.google.android.gms.common.api;

public final class Status {
}
