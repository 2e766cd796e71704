package com.pribevan.mars.googlebilling.base;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A MutableLiveData that delivers each value set once: an observer that becomes active again later
 * (for example when the process comes back to the foreground) does not get the old value again.
 * Meant for a single observer; with several, only the first to run gets the value.
 */
public class SingleLiveEvent<T> extends MutableLiveData<T> {

	private final AtomicBoolean _pending = new AtomicBoolean(false);

	@MainThread
	@Override
	public void observe(@NonNull LifecycleOwner owner, @NonNull final Observer<? super T> observer) {
		super.observe(owner, new Observer<T>() {
			@Override
			public void onChanged(@Nullable T t) {
				if (_pending.compareAndSet(true, false)) {
					observer.onChanged(t);
				}
			}
		});
	}

	@MainThread
	@Override
	public void setValue(@Nullable T t) {
		_pending.set(true);
		super.setValue(t);
	}
}
