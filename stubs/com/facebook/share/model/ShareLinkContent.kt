// Stand-in for Facebook share models: the link content and its hashtag
package com.facebook.share.model

import android.net.Uri

class ShareLinkContent private constructor(val contentUrl: Uri?, val shareHashtag: ShareHashtag?, val quote: String?) {
    class Builder {
        private var contentUrl: Uri? = null
        private var hashtag: ShareHashtag? = null
        private var quote: String? = null
        fun setContentUrl(contentUrl: Uri) = apply { this.contentUrl = contentUrl }
        fun setShareHashtag(hashtag: ShareHashtag) = apply { this.hashtag = hashtag }
        fun setQuote(quote: String) = apply { this.quote = quote }
        fun build() = ShareLinkContent(contentUrl, hashtag, quote)
    }
}

class ShareHashtag private constructor(val hashtag: String?) {
    class Builder {
        private var hashtag: String? = null
        fun setHashtag(hashtag: String) = apply { this.hashtag = hashtag }
        fun build() = ShareHashtag(hashtag)
    }
}
