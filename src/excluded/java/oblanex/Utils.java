/*
 * Static helpers and several callback implementations. It lazily builds a shared q0_2 from an
 * application context, checks arguments for null or negative values, tests bitmasks, and pins a
 * widget's edges to its container in a linear system. The interface methods return the wall-clock
 * time, a new ConcurrentHashMap, or a finished Task, or forward a remote call result to a
 * TaskCompletionSource.
 */
package oblanex;

import android.content.Context;
import android.os.RemoteException;
import android.view.MotionEvent;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.R;

import fa.s2_2;
import fa.u2_2;

import oblanex.o2_2;
import oblanex.q0_2;

import ads.client.vc_2;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import u9.oa_2;

/** 
 * Some utility methods
 * */
public final class Utils implements 
		bb.p_2,
		s2_2,
		SuccessContinuation,
		RemoteCall,
		z8.b_2 {
	
	/**
	 * Stays null until getInstance first runs.
	 */
	public static q0_2 sharedInstance;
	public static aa.b_2 sharedStore;
	
	/**
	 * Attribute id list; values obtained with it are read by position, so an entry's index is what
	 * callers rely on.
	 */
	public static final int[] actionBarAttrs = {
			2130968678, 
			2130968679, 
			2130968680, 
			2130968681, 
			2130968682, 
			2130968683, 
			2130968684, 
			2130968685, 
			2130968686, 
			2130968687, 
			2130968688, 
			2130968689, 
			2130968690, 
			2130968691, 
			2130968692, 
			2130968693, 
			2130968694, 
			2130968695, 
			2130968696, 
			2130968697, 
			2130968698, 
			2130968699, 
			2130968700, 
			2130968701, 
			2130968702, 
			2130968703, 
			2130968704, 
			2130968705, 
			2130968706, 
			2130968707, 
			2130968708, 
			2130968709, 
			2130968710, 
			2130968711, 
			2130968712, 
			2130968713, 
			2130968714, 
			2130968715, 
			2130968716, 
			2130968717, 
			2130968718, 
			2130968719, 
			2130968720, 
			2130968721, 
			2130968722, 
			2130968723, 
			2130968724, 
			2130968725, 
			2130968726, 
			2130968727, 
			2130968728, 
			2130968729, 
			2130968730, 
			2130968731, 
			2130968732, 
			2130968733, 
			2130968734, 
			2130968735, 
			2130968736 
	};
	
	public static final int[] secondaryAttrs = {
			2130969019,
			2130969020,
			2130969021
	};
	
	/**
	 * Utils has no instance fields, so this and the other three instances behave identically.
	 */
	public static final Utils INSTANCE = new Utils();
	
	public static final vc_2 lock = new vc_2();
	
	/**
	 * Three entries, all false until set.
	 */
	public static boolean[] flags = new boolean[3];
	
	/** Key material; the real value is supplied separately. */
	public static final byte[] keyBytes = "KEY_PLACEHOLDER".getBytes(StandardCharsets.US_ASCII);
	
	public static final Utils SHARED_INSTANCE = new Utils();
	public static final Utils DEFAULT_INSTANCE = new Utils();
	
	/**
	 * Mixes platform and library attribute ids; positions, not ids, identify each value.
	 */
	public static final int[] colorAttrs = new int[]{
			android.R.attr.color,
			android.R.attr.alpha,
			android.R.attr.lStar,
			R.attr.alpha,
			api.natsuite.natshare.R.attr.lStar
	};
	public static final int[] fontProviderAttrs = new int[]{
			R.attr.fontProviderAuthority,
			R.attr.fontProviderCerts,
			R.attr.fontProviderFetchStrategy,
			R.attr.fontProviderFetchTimeout,
			R.attr.fontProviderPackage,
			R.attr.fontProviderQuery,
			api.natsuite.natshare.R.attr.fontProviderSystemFontFamily
	};
	public static final int[] fontAttrs = new int[]{
			android.R.attr.font,
			android.R.attr.fontWeight,
			android.R.attr.fontStyle,
			android.R.attr.ttcIndex,
			android.R.attr.fontVariationSettings,
			R.attr.font,
			R.attr.fontStyle,
			R.attr.fontVariationSettings,
			R.attr.fontWeight,
			R.attr.ttcIndex
	};
	
	public static final Utils COMMON_INSTANCE = new Utils();
	
	public Utils() {}
	
    /** 
     * @param context
     * @return the lazily created shared instance
     * Thread safe */
    public static synchronized q0_2 getInstance(Context context) {
        // The check runs inside the synchronized method, so two threads cannot both create an
        // instance.
        if (sharedInstance == null) {
        	h.l_2 builder = new h.l_2(0);
        	// Prefers the application context so the singleton does not keep the caller's context;
        	// falls back to the given context if that returns null.
        	Context appCtx = context.getApplicationContext();
        	o2_2 contextModule = new o2_2(appCtx != null ? appCtx : context);
        	builder.b = contextModule;
        	sharedInstance = new q0_2(contextModule);
        }
        return sharedInstance;
    }
    
    /**
     * @throws NullPointerException if provided object is null
     * */
    public static void checkNotNullReturn(Object value) {
    	if (value == null) {
    		throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    	}
    }
    
    /**
     * Throws if the key or the value of a map entry is null.
     * */
    public static void checkEntry(Object key, Object value) {
    	// The key is checked first, so an entry with both null reports the null key.
    	if (key == null) throw new NullPointerException("null key in entry: null=" + value);
    	if (value == null) throw new NullPointerException("null value in entry: " + key + "=null");
    }
    
    /**
     * Pins the widget's edges to the container for each dimension whose
     * widget behaviour is 4, unless the container's behaviour there is 2.
     * */
    public static void applyMatchConstraints(
    		p0.e_2 containerWidget, 
    		n0.d_2 linearSystem,
    		p0.d_2 widget) {
		// Both markers start at -1 and become 2 only for a dimension that gets pinned.
		widget.p = -1;
		widget.q = -1;
		if (containerWidget.V[0] != 2
		 && widget.V[0] == 4) {
			int left = widget.K.g;
			// Example: container o() 400, K.g 10, M.g 20 gives left 10, right 380 and X 370.
			int right = containerWidget.o() - widget.M.g;
			
			widget.K.i = linearSystem.k(widget.K);
			widget.M.i = linearSystem.k(widget.M);
			linearSystem.d(widget.K.i, left);
			linearSystem.d(widget.M.i, right);
			widget.p = 2;
			widget.b0 = left;
			
			int wrapWidth = right - left;
			widget.X = wrapWidth;
			int w = widget.e0;
			// X never ends up below e0; with e0 400 in the example above, X becomes 400.
			if (wrapWidth < w)
				widget.X = w;
		}
		
		if (containerWidget.V[1] != 2
		 && widget.V[1] == 4) {
			int top = widget.L.g;
			// Same as the horizontal case, using i() and the top and bottom anchors.
			int bottom = containerWidget.i() - widget.N.g;
			
			widget.L.i = linearSystem.k(widget.L);
			widget.N.i = linearSystem.k(widget.N);
			linearSystem.d(widget.L.i, top);
			linearSystem.d(widget.N.i, bottom);
			
			// The O anchor is pinned at top plus d0, for example 10 + 16 = 26 when d0 is 16.
			if (widget.d0 > 0
			 || widget.j0 == 8) {
				widget.O.i = linearSystem.k(widget.O);
				linearSystem.d(widget.O.i, top + widget.d0);
			}
			
			widget.q = 2;
			widget.c0 = top;
			
			int wrapHeight = bottom - top;
			widget.Y = wrapHeight;	
			int h = widget.f0;
			if (wrapHeight < h)
				widget.Y = h;
		}
	}
    
    public static void checkNonNegative(int value, String cause) {
    	// Zero passes; only values below zero throw.
    	if (value < 0) {
    		throw new IllegalArgumentException(cause + " cannot be negative but was: " + value);
    	}
    }
    
    /**
     * @return true if every bit of {@code permissions} is set in {@code callersPermissions}
     * */
    public static final boolean hasFlags(int callersPermissions, int permissions){
    	// Example: 6 and 4 give 6 & 4 = 4, so true; permissions 0 always gives true.
    	return (callersPermissions & permissions) == permissions;
    }
    
    public static boolean isFromSource(MotionEvent event, int source) {
    	// Every bit of source must be set in the event's source, not just one.
    	return (event.getSource() & source) == source;
    }
    
    public static boolean equalsNullable(String a, Object b) {
    	// Same reference, including both null, is true; a null with non-null b is false.
    	if (a == b) {
    		return true;
    	}
    	
    	if (a == null) {
    		return false;
    	}
    	
    	// A null b reaches String.equals and yields false.
    	return a.equals(b);
    }
    
    public static String timeSpanName(int span) {
    	switch (span) {
    	case 0: return "DAILY";
    	case 1: return "WEEKLY";
    	case 2: return "ALL_TIME";
    	}
    	// Any span other than 0, 1 or 2 throws.
    	throw new IllegalArgumentException("Unknown time span " + span);
    }

    @Override
    public void accept(Object t, Object s) throws RemoteException {
    	// The cast to d9.j_2 fails with ClassCastException for any other client type.
    	u8.c_2 client = (d9.j_2) t;
    	((TaskCompletionSource) s).setResult(((d9.c_2) client.getService()).M1());
    }

    /** Current wall-clock time in milliseconds. */
    public long f() {
    	return System.currentTimeMillis();
    }

	@Override
	public Object g() {
		// Returns a new map on each call.
		return new ConcurrentHashMap<>();
	}

	@Override
	public Task then(Object p) {
		Map map = (Map) p;
		int ver = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
		// Completes immediately with a null result whatever the input map holds.
		return Tasks.forResult(null);
	}

	@Override
	public Object zza() {
		List defaults = u2_2.a;
		// Returns oa_2.b.zza().t() directly.
		return oa_2.b.zza().t();
	}
}
