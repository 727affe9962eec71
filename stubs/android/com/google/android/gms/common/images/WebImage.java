// Stand-in for Play services' WebImage: an image of cast media metadata, by URL (not kept: nothing shows it).
package com.google.android.gms.common.images;

import android.net.Uri;

public final class WebImage {

    public WebImage(Uri url) {
    }
}
