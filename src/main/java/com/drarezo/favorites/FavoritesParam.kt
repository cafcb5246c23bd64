/*
 * Builds the request parameter map. Each setter stores a value on the Builder, and build() copies
 * only the non-null values into a new FavoritesParam under fixed keys. Unset fields are left out
 * of the map rather than mapped to null.
 */
package com.drarezo.favorites

import java.io.Serializable

/**
 *  描述：请求参数
 */
class FavoritesParam private constructor() : HashMap<String, Any>(), Serializable {
    /**
     * The constructor is private, so the Builder is the only way to create an instance.
     */
    class Builder {
        private var keyword: String? = null
        private var favoriteType: Int? = null
        private var favoriteSubtype: Int? = null
        private var pageSize: Int? = null
        private var pageNum: Int? = null


        fun setKeyword(keyword: String?): Builder {
            this.keyword = keyword
            return this
        }


        fun setPageNum(pageNum: Int): Builder {
            this.pageNum = pageNum
            return this
        }

        fun setPageSize(pageSize: Int): Builder {
            this.pageSize = pageSize
            return this
        }

        fun setFavoriteSubtype(favoriteSubtype: Int?): Builder {
            this.favoriteSubtype = favoriteSubtype
            return this
        }

        fun setFavoriteType(favoriteType: Int?): Builder {
            this.favoriteType = favoriteType
            return this
        }

        /**
         * Example: setKeyword(null).setPageNum(1).setPageSize(20) yields a map holding only
         * pageNum=1 and pageSize=20; no keyword key is added.
         */
        fun build(): FavoritesParam {
            val param = FavoritesParam()
            keyword?.let { param.put("keyword", it) }
            favoriteType?.let { param.put("favoriteType", it) }
            favoriteSubtype?.let { param.put("favoriteSubtype", it) }
            pageSize?.let { param.put("pageSize", it) }
            pageNum?.let { param.put("pageNum", it) }
            return param
        }

    }
}
