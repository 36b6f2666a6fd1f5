/* Read by Leoma into getInjectFunction(); no page gets it injected, so it holds no code. */
