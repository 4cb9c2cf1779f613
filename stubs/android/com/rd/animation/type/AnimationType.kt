// Stand-in for PageIndicatorView's animation types, which no registry here serves: NONE jumps between dots, WORM stretches the selected one.
package com.rd.animation.type

enum class AnimationType { NONE, WORM }
