// Stand-in for the Fenriro effects SDK (a renderer, not served): picks the render size for a camera size.
package com.fenriro.sdk.manager;

import android.util.Size;

public interface IResolutionController {
    Size getSize(Size inputSize);
}
