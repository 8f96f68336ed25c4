// Stand-in for Facebook Audience Network (no registry serves it): any ad object.
package com.facebook.ads;

public interface Ad {
}
