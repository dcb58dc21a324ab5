// Stand-in for the pil_lib natives declared in Benchmark (see PilLib).
package com.ixvito.fivfree;

import org.robolectric.annotation.Implements;

@Implements(Benchmark.class)
public class ShadowBenchmark extends ShadowHostActivity {
}
