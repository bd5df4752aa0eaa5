// Stand-in for the Glide face-detection crop transformation: without a face
// detector it is Glide's own centre crop.
package c.h.a.a.a;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;

public class FaceCenterCrop extends CenterCrop {
}
