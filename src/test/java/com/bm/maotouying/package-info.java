/** The tests run in the graphics mode of the start (RunApp), so images decode and screens draw as there. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package com.bm.maotouying;

import org.robolectric.annotation.GraphicsMode;
