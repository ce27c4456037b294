package TorteVo;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * Class loader that uses a hashtable keyed
 * by the file path to store and re-use
 * loaders for previously loaded jars.
 * 
 *
 */
public class CachingUrlClassLoader extends URLClassLoader {
	
    public CachingUrlClassLoader(URL[] urls, ClassLoader parent) {
    		super(urls, parent);
    }
    
	/**
	 * Previously created loaders keyed by the
	 * normalized path.
	 */
    private static Hashtable loaderCache = new Hashtable();
    
    
    /**
     * Returns or creates a cached instance of a
     * ClassLoader that can be used to load classes 
     * from the specified jar.
     * 
     * @param jarPath the jar path
     * @return
     * @throws Exception
     */
    public static CachingUrlClassLoader forPath(String jarPath) throws Exception {
    	// Keys are normalized and lower-cased, so paths that differ only in case share one loader.
    	String key = Settings.lowerCase(Settings.normalizePath(jarPath));    	
    	
    	synchronized(loaderCache) {
			URL fileURL = new File(jarPath).toURI().toURL();

    		CachingUrlClassLoader loader = null;
    		
    		if (loaderCache.containsKey(key))	{
    			loader = (CachingUrlClassLoader)loaderCache.get(key);
    		} else {
    			loader = create(
						new URL[] {
								fileURL
						}, 
						Thread.currentThread().getContextClassLoader());

    			loaderCache.put(key, loader);
    		}
    		
    		// A cached loader still gets the current path's URL; addURL() skips it when it is
    		// already present.
    		loader.addURL(fileURL);
    		
    		return loader;
    	}
    }	
	
    /**
     * Adds a URL to this loader. Will not add if
     * URL already exists in the loader.
     */
    @Override
    public void addURL(URL url) {
        // Duplicates are compared by URL equality over the loader's current URL list.
        if (!Arrays.asList(getURLs()).contains(url)) {
            super.addURL(url);
        }
    }
	
	/**
	 * Creates a new loader in context of privileged code.
	 * 
	 * @param urls
	 * @param parent
	 * @return
	 */
    public static CachingUrlClassLoader create(
			final URL[] urls,
			final ClassLoader parent) {
       return (CachingUrlClassLoader) AccessController.doPrivileged(new PrivilegedAction() {

            public CachingUrlClassLoader createLoader() {
	            return new CachingUrlClassLoader(urls, parent);
            }

            @Override
            public Object run() {
                return createLoader();
            }
       });
    }
}
