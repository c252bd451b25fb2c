package com.sybelio.utility

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

/**
 * Same as RxBus, but carries the pending friend-request count.
 */
object FriendRxBus {

    /**
     * BehaviorSubject replays the latest message to each new subscriber.
     */
    private val behaviorSubject = BehaviorSubject.create<Any>()

    /**
     * The action runs on the main thread. Keep the returned Disposable to stop receiving messages.
     */
    fun subscribe(action: Consumer<Any>): Disposable {
        return behaviorSubject.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action)
    }

    fun publish(message: Any) {
        behaviorSubject.onNext(message)
    }
}
