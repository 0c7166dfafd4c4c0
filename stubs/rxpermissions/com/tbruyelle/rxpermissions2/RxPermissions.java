/*
 * Stand-in for the RxPermissions library, which no registry here serves: only the two members that
 * the app calls. request() emits true at once when every permission is already held; otherwise it
 * asks the activity for them through a headless support fragment and emits whether all were
 * granted.
 */
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final FragmentActivity activity;

    public RxPermissions(@NonNull FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * This stub asks when request() is called, where RxPermissions asks on subscription; an empty
     * list emits true here, where the library throws.
     */
    public Observable<Boolean> request(final String... permissions) {
        boolean held = true;
        for (String permission : permissions) {
            held &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (held) {
            return Observable.just(true);
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        RequestFragment fragment = (RequestFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            manager.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment.ask(permissions);
    }

    /**
     * Headless fragment that receives the activity's answer to the request.
     */
    public static class RequestFragment extends Fragment {
        private static final int REQUEST_CODE = 42;
        private PublishSubject<Boolean> answer;

        Observable<Boolean> ask(String[] permissions) {
            answer = PublishSubject.create();
            requestPermissions(permissions, REQUEST_CODE);
            return answer;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE || answer == null) {
                return;
            }
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            answer.onNext(granted);
            answer.onComplete();
        }
    }
}
