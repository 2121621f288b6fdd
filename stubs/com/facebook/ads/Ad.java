// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): an ad as the
// listeners see it.
package com.facebook.ads;

public interface Ad {
}
