// Stand-in for Matisse's ImageEngine (com.zhihu.matisse, not served on Maven Central): the image
// loader a picker would use; the device's picker loads its own, so nothing is asked of it.
package com.zhihu.matisse.engine;

public interface ImageEngine {
}
