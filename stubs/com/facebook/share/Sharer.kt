// Stand-in for Facebook share's Sharer: the result type of a share
package com.facebook.share

interface Sharer {
    class Result
}
