/*
 * Tags each item of an RxJava stream with a freshness flag by comparing its age with ttl, which
 * defaults to six hours and can be set per instance. An OrganizationNode is aged by its own
 * timestamp, and a Long item is itself taken as the timestamp. Every other type is passed on with
 * fresh set to false.
 */
package app.sdk.cache;

import com.branoro.model.OrganizationNode;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

public final class CacheTransformer<T> implements ObservableTransformer<T, CacheTransformer.CacheResult<T>> {
    public static final long DEFAULT_TTL = 6 * 60 * 60 * 1000L; // 6h
    public long ttl = DEFAULT_TTL;

    public CacheTransformer() {
    }

    public CacheTransformer(long ttl) {
        this.ttl = ttl;
    }

    @Override
    public ObservableSource<CacheResult<T>> apply(Observable<T> upstream) {
        return upstream.map(new Function<T, CacheResult<T>>() {
            @Override public CacheResult<T> apply(T object) throws Exception {
                //判断是否是缓存数据
                if (object instanceof OrganizationNode) {
                    long timeStamp = ((OrganizationNode) object).getTimestamp();
                    // The comparison is strict. With the default ttl of 21,600,000 ms, a node
                    // stamped one hour ago is fresh, but one stamped exactly six hours ago is not.
                    boolean fresh = System.currentTimeMillis() - timeStamp < ttl;
                    return new CacheResult<>(object, fresh);
                }
                //判断时间戳为缓存
                if (object instanceof Long) {
                    boolean isCache = System.currentTimeMillis() - ((Long) object) < ttl;
                    return new CacheResult<>(object, isCache);
                }
                //非缓存数据暂时为最新数据
                return new CacheResult<>(object, false);
            }
        });
    }

    public final static class CacheResult<T> {
        public T value;
        public boolean fresh;

        public CacheResult(T value, boolean fresh) {
            this.value = value;
            this.fresh = fresh;
        }

        public T getValue() {
            return value;
        }

        public boolean isFresh() {
            return fresh;
        }

    }
}
