package com.sybelio.utility

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

/**
 * A bus that keeps the latest message; RxBus and FriendRxBus are its two channels.
 */
open class Bus {

    /**
     * BehaviorSubject replays the latest message to each new subscriber, so a subscriber added
     * after publish() still gets the last message.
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

object RxBus : Bus()
