/*
 * Marks listeners for media requests, adding nothing to the base cloud listener type.
 */
package com.lorvivel.cloud.media;

import com.lorvivel.cloud.base.CloudListener;

public interface MediaCloudListener  extends CloudListener{

}
