package com.pelrolix.music;

import android.content.Context;

import com.path.android.jobqueue.network.NetworkUtilImpl;

/**
 * The job queue's network check: the job library's own, which asks the connectivity service and
 * tells the queue when the connection comes back.
 */
class AppNetworkUtil extends NetworkUtilImpl {

    AppNetworkUtil(Context context) {
        super(context);
    }
}
