// Stand-in for Firebase Remote Config: fetch-and-activate succeeds; a key never set reads 0.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    private final Map<String, Long> values = new HashMap<>();

    private a_2() {
    }

    public static a_2 i() {
        return INSTANCE;
    }

    public void r(y1.m_2 settings) {
    }

    public Task<Boolean> h() {
        return Tasks.forResult(true);
    }

    public long k(String key) {
        Long value = values.get(key);
        return value == null ? 0 : value;
    }

    // Test hook: the value the console would hold for the key.
    public void setValue(String key, long value) {
        values.put(key, value);
    }
}
