// Stand-in for PermissionGen (not served by any registry), a small working replacement: request()
// runs the @PermissionSuccess method of the request code at once when everything is granted, else
// asks Android; onRequestPermissionsResult then runs the @PermissionSuccess or @PermissionFail method.
package kr.co.namee.permissiongen;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Each PermissionGen is a one-shot builder, so addRequestCode and permissions must come before
 * request(). With no permissions, request() goes straight to the success method. The result
 * callbacks get only the code back, so they match the annotated method again by that code.
 */
public class PermissionGen {
    private final Object mTarget;
    private int mRequestCode;
    private String[] mPermissions = new String[0];

    private PermissionGen(Object target) {
        mTarget = target;
    }

    public static PermissionGen with(Activity activity) {
        return new PermissionGen(activity);
    }

    public static PermissionGen with(Fragment fragment) {
        return new PermissionGen(fragment);
    }

    public PermissionGen addRequestCode(int requestCode) {
        mRequestCode = requestCode;
        return this;
    }

    public PermissionGen permissions(String... permissions) {
        mPermissions = permissions;
        return this;
    }

    public void request() {
        Context context = mTarget instanceof Fragment ? ((Fragment) mTarget).getActivity() : (Activity) mTarget;
        ArrayList<String> denied = new ArrayList<>();
        for (String permission : mPermissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            invoke(mTarget, PermissionSuccess.class, mRequestCode);
        } else if (mTarget instanceof Fragment) {
            ((Fragment) mTarget).requestPermissions(denied.toArray(new String[0]), mRequestCode);
        } else {
            ActivityCompat.requestPermissions((Activity) mTarget, denied.toArray(new String[0]), mRequestCode);
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        onResult(activity, requestCode, grantResults);
    }

    public static void onRequestPermissionsResult(Fragment fragment, int requestCode, String[] permissions, int[] grantResults) {
        onResult(fragment, requestCode, grantResults);
    }

    private static void onResult(Object target, int requestCode, int[] grantResults) {
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        invoke(target, granted ? PermissionSuccess.class : PermissionFail.class, requestCode);
    }

    /**
     * 调用目标类中带该注解且请求码相同的方法（可为私有）
     */
    private static void invoke(Object target, Class<? extends Annotation> type, int requestCode) {
        for (Method method : target.getClass().getDeclaredMethods()) {
            Annotation annotation = method.getAnnotation(type);
            if (annotation == null) {
                continue;
            }
            int code = annotation instanceof PermissionSuccess
                    ? ((PermissionSuccess) annotation).requestCode() : ((PermissionFail) annotation).requestCode();
            if (code == requestCode) {
                try {
                    method.setAccessible(true);
                    method.invoke(target);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
