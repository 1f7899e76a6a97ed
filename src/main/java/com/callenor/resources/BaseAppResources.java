package com.callenor.resources;

import com.callenor.widgets.SccUtil;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
 * The BaseAppResources is responsible for managing various related application resources.<br>
 * <br>
 * The resources are logically organized as a map of String key - BaseAppResources object
 * (<i>appResMap</i> field).<br>
 * <br>
 * Each BaseAppResources entity manages: 
 * <ul>
 *  <li>a unique logical name (key) for the entity (<i>appResKey</i> field)</li>
 *  <li>a text (string) resources resource bundle (<i>textRes</i> field) </li>
 *  <li>an image resources resource bundle (<i>imageRes</i> field) </li>
 * </ul>
 */
public class BaseAppResources
{
  // -------------------------------------------------------------------------------
  // Static fields and methods
  // -------------------------------------------------------------------------------
  
  private static BaseAppResources currentAppRes = null;
  
  /**
   * The array of BaseAppResources entities identified by a key ('key' identifies
   * the application)
   */
  protected static AppResEntityMap appResMap = new AppResEntityMap();


  /**
   * Retrieves a BaseAppResources entity by a given key.<br>
   * In case an entity not found, a new one will be created and added to the global map.<br>
   * <br>
   * The <i>appResKey</i> is used to identify various entities. It should be unique
   * within application and may be used to determine the current resources entity
   * which manages the requested text or image by the specific text or image identifier.<br>
   * 
   * @param appResKey the key of the entity's language bundle (it could be the name of the
   *                  application or the module)
   *                  
   * @return a BaseAppResources entity identified by the given key
   */
  public static synchronized BaseAppResources getAppResources(String appResKey)
  {
    // The map is searched by a linear scan over entity keys. The whole lookup-and-create pair runs
    // under the class lock, so two threads asking for the same new key do not both build it.
    currentAppRes = appResMap.get(appResKey);
    
    // The constructor registers the new entity itself. If its bundles fail to load, it is not
    // registered, so every later call with this key builds another one.
    if(currentAppRes == null)
    {
      // The entity with the given key was not created yet, so create it
      currentAppRes = new BaseAppResources(appResKey);
    }
    
    return currentAppRes;
  }
  
  /**
   * Retrieves an ImageIcon by a given identifier from a specified BaseAppResources
   * image resource bundle.
   * 
   * @param appResKey the key of the entity's language bundle (it could be the name of the
   *                  application or the module)
   * @param imageKey the unique key of the image resource from the given bundle
   *  
   * @return an ImageIcon object 
   */
  public static ImageIcon getIcon(String appResKey, String imageKey)
  {
    // Returns null when the key is empty, names no file in any image bundle, or the file cannot be
    // located.
    URL url = getImageUrl(appResKey, imageKey);
    if(url != null)
    {
      return new ImageIcon(url);
    }
    
    return null;
  }
  
  /**
   * Retrieves an Image by a given identifier from the current BaseAppResources entity
   * image resource bundle.
   * 
   * @param appResKey the key of the entity's language bundle (it could be the name of the
   *                  application or the module)
   * @param imageKey the unique key of the image resource from the given bundle
   *  
   * @return an Image object 
   */
  public static Image getImage(String appResKey, String imageKey)
  {
    URL url = getImageUrl(appResKey, imageKey);
    if(url != null)
    {
      // The Toolkit may load the image asynchronously, so its size can be unknown right after this
      // returns.
      return Toolkit.getDefaultToolkit().getImage(url);
    }
    
    return null;
  }

  /**
   * Returns the absolute(?) or relative(?) name of the image file which is 
   * identified by the given imageKey.
   * 
   * @param appResKey
   *          the key of the application resources ( null is allowed )
   * @param imageKey
   *          the key of the image file
   * 
   * @return String representation of the image file
   */
  public static String getImageFileNm(String appResKey, String imageKey)
  {
    return findImageFile(appResKey, imageKey);
  }
  
  /**
   * Returns an InputStream for reading resources identified by a relative
   * name (path).
   * 
   * @param appResKey
   *          the key of the application resources ( null is allowed )
   * @param resourceName
   *          the relative name of the resource
   * 
   * @return InputStream for reading resources identified by a relative name
   */
  public static InputStream getResourceStream(String appResKey, String resourceName)
  {
    // The name is resolved against the package of the entity's runtime class unless it starts with
    // "/".
    return getAppResources(appResKey).getClass().getResourceAsStream(resourceName);
  }
  
  /**
   * Retrieves a text string by a given identifier from the current BaseAppResources
   * text resources bundle.
   * 
   * @param appResKey the key of the entity's language bundle (it could be the name of the
   *                  application or the module)
   * @param textKey the unique key of the text resource from the given bundle
   *  
   * @return a string defined in the current language bundle for the specified key 
   */
  public static String getString(String appResKey, String textKey)
  {
    BaseAppResources appRes = getAppResources(appResKey);
    // ResourceBundle.getString throws MissingResourceException for an unknown key, and it is not
    // caught here.
    String txt = appRes.textRes.getString(textKey);
    
    return txt;
  }
  
  /**
   * Returns the URL of the resource which is identified by the given pathToResource.
   * 
   * @param pathToResource
   *          the path of the resource
   *          
   * @return URL object of the resource
   * 
   * @throws IOException
   */
  public static URL getUrl(String pathToResource) 
    throws IOException 
  {
    URL url = null;
    String tryPath = pathToResource;
    try
    {
      // Use the context class loader of the current thread
      ClassLoader cl = Thread.currentThread().getContextClassLoader();
      
      // The class path is tried first with the path exactly as given.
      url = cl.getResource(pathToResource);
    
      if(url == null)
      {
        // Next, files matching the path are searched for from the working directory, and only the
        // first match is used.
        String[] files = SccUtil.getAllFiles(".", pathToResource);
        if(files.length > 0)
        {
          // Collapses "/./" so the match can be tried as a class path resource name, e.g.
          // "lib/./img/a.png" becomes "lib/img/a.png".
          tryPath = SccUtil.replaceChars(files[0], "/./", "/");
          url = cl.getResource(tryPath);
          if(url == null)
          {
            url = ClassLoader.getSystemResource(tryPath);
          }
          if(url == null)
          {
            // As a last resort a file: URL is built from the match; File.toURI resolves a relative
            // path against the working directory.
            url = new File(tryPath).toURI().toURL();
          }
        }
      }
    }
    catch(Exception ex)
    {
      // Any failure is reported with the last path tried. When nothing matches on disk, no
      // exception is thrown and the method returns null.
      throw new IOException("Cannot find file: " + tryPath + " : " + ex.getMessage());
    }
    
    return url;
  }
  
  // -------------------------------------------------------------------------------
  // Private static methods
  // -------------------------------------------------------------------------------
  
  /**
   * Retrieves an image file by a given identifier from the current BaseAppResources
   * image resources bundle or from any other image resources bundle.
   * 
   * @param appResKey the key of the entity's language bundle (it could be the name of the
   *                  application or the module)
   * @param imageKey the unique key of the image resource from the given bundle
   *  
   * @return the absolute or relative image file name
   */
  private static synchronized String findImageFile(String appResKey, String imageKey)
  {
    String fileName = null;
    // An unknown appResKey creates and registers a new entity with the default bundles as a side
    // effect.
    BaseAppResources appRes = BaseAppResources.getAppResources(appResKey);
    
    try      
    {
      // Covers MissingResourceException and also an entity whose bundles failed to load, whose
      // imageRes is null.
      fileName = appRes.imageRes.getString(imageKey);
    }
    catch(Exception ex)
    {
      // ignore
    }

    if (fileName == null)
    {
      // look in the other app's resources
      Iterator<AppResEntity> it = BaseAppResources.appResMap.getIterator();
      while (it.hasNext())
      {
        String key = it.next().entityKey;
        // Every key here comes from the map, so the lookup finds an existing entity and nothing is
        // added while the iterator is live.
        appRes = BaseAppResources.getAppResources(key);
        try
        {
          fileName = appRes.imageRes.getString(imageKey);
          if (fileName != null)
          {
            break;
          }
        }
        catch (Exception ex)
        {
          // not in this bundle, try the next one
        }
      }
    }
    
    return fileName;
  }

  /**
   * Retrieves a URL by a given identifier from the current BaseAppResources image
   * resource bundle or from any other image resource bundle.
   * 
   * @param appResKey the key of the entity's language bundle (it could be the name of the
   *                  application or the module)
   * @param imageKey the unique key of the image resource from the given bundle
   *  
   * @return a URL 
   */
  protected static URL getImageUrl(String appResKey, String imageKey)
  {
    URL url = null;

    // A null or empty key short-circuits, so no bundle is searched.
    if ((imageKey == null) || (imageKey.length() == 0))
    {
      return null;
    }

    String fileName = findImageFile(appResKey, imageKey);

    if((fileName == null) || (fileName.length() == 0))
    {
      System.out.println("Cannot find resource key = " + imageKey + " in bundle = " + appResKey);
      return null;
    }

    try
    {
      url = getUrl(fileName);
      // If getUrl returned null, this call throws as well, so both "not found" and "cannot open"
      // end in the catch and yield null.
      url.openConnection();
    }
    catch (Exception ex)
    {
      System.out.println("Cannot load the image: (" + imageKey + "=" + fileName + ")!");
      return null;
    }

    return url;
  }
  
  // -------------------------------------------------------------------------------
  // Fields, Static inner classes and ctors
  // -------------------------------------------------------------------------------
  
  /** The name of the key (id) for the logical resources entity (class) */
  protected String appResKey;
  
  /** Resources string bundle */
  protected ResourceBundle textRes;
  
  /** Resources image bundle */
  protected ResourceBundle imageRes;


  
  /**
   * Creates an entity instance and updates the global map of the application's resources entities.<br>
   * <br>
   * Ignores all exceptions due to the resources bundles (if any) by logging in particular
   * and actually printing the classpath.
   * 
   * @param appResKey the identifier of the instance of this class
   */
  protected BaseAppResources(String appResKey)
  {
    // Uses the default bundle base names and the default locale.
    this(appResKey, "com/callenor/resources/text", "com/callenor/resources/image", null);
  }
  
  /**
   * Creates a new resources entity on the given bundles (using the
   * system default locale for the resources).
   * 
   * @param appResKey the key of the entity's language bundle (it could be the name of the
   *                  application or the module)
   * @param textBundle the external name of the string resources bundle
   * @param imageBundle the external name of the image resources bundle
   */
  public BaseAppResources(String appResKey, String textBundle, String imageBundle)
  {
    this(appResKey, textBundle, imageBundle, null);
  }
  
  /**
   * Creates a new resources entity on the given bundles (and language
   * if provided).
   * 
   * @param appResKey the key of the entity's language bundle (it could be the name of the
   *                  application or the module)
   * @param textBundle the external name of the string resources bundle
   * @param imageBundle the external name of the image resources bundle
   * @param locale the requested Locale; the default locale is used if null
   */
  public BaseAppResources(String appResKey, String textBundle, String imageBundle, Locale locale)
  {
    Locale toLocale = locale;

    try
    {
      if (toLocale == null)
      {
        toLocale = Locale.getDefault();
      }
      
      // Use the context class loader of the current thread
      ClassLoader cl = Thread.currentThread().getContextClassLoader();
        
      // The text bundle is loaded first. If the image bundle then fails, textRes stays set but the
      // entity is neither keyed nor registered.
      textRes  = ResourceBundle.getBundle(textBundle, toLocale, cl);
      imageRes = ResourceBundle.getBundle(imageBundle, toLocale, cl);
      
      // The key and the map registration are set only after both bundles have loaded.
      this.appResKey = appResKey;
      
      // add this instance of the resources to the map
      appResMap.put(appResKey, this);
    }
    catch (Exception e) 
    {
      // Failures are logged to stderr together with the loader's URLs and are not rethrown, so the
      // caller still receives the object.
      StringBuffer sb = new StringBuffer();
      sb.append("Classpath searched:\n");
      
      // Get the class loader which loaded this class
      ClassLoader cl = BaseAppResources.this.getClass().getClassLoader();
      
      // Only a URL-based loader can list its URLs; any other lists none.
      URL[] urls = (cl instanceof URLClassLoader) ? ((URLClassLoader)cl).getURLs() : new URL[0];
      for(URL url: urls)
      {
        sb.append("-" + url.getFile() + "\n");
      }
      System.err.println(e + "\n" + sb.toString());
    }
  }
  
  /**
   * Retrieves text string by a given identifier from the current BaseAppResources
   * bundle formatted using the specified array of formatting arguments.
   * 
   * @param textKey the unique key of the text resource from the given bundle
   * @param args a given array of the formatting arguments
   * 
   * @return a formatted text 
   */
  public String getString(String textKey, Object[] args)
  {
    // The text is a MessageFormat pattern, in which single quotes escape. For example, "File {0}
    // has {1} rows" with {"a.txt", 3} gives "File a.txt has 3 rows".
    String txt = textRes.getString(textKey);
    MessageFormat fmt = new MessageFormat(txt);
    
    return fmt.format(args);
  }
  
  
  /**
   * The static inner class wraps around the application's resources ID (key) and
   * the corresponding BaseAppResources object.
   */
  static class AppResEntity
  {
    String entityKey;
    BaseAppResources appRes;
    
    AppResEntity(String appResKey, BaseAppResources appRes)
    {
      this.entityKey = appResKey;
      this.appRes = appRes;
    }
  }
  
  /**
   * Container for the application resources entities
   */
  static class AppResEntityMap 
  {
    /**
     * Kept as a list so that order is defined. Keys stay unique because put replaces an existing
     * entry.
     */
    ArrayList<AppResEntity> list = new ArrayList<AppResEntity>();
    
    public BaseAppResources get(String appResKey)
    {
      for(Iterator<AppResEntity> it = list.iterator(); it.hasNext(); )
      {
        AppResEntity entity = it.next();
        if(entity.entityKey.equals(appResKey))
        {
          return entity.appRes;
        }
      }
      
      return null;
    }
    
    public Iterator<AppResEntity> getIterator()
    {
      return list.iterator();
    }
    
    public void put(String appResKey, BaseAppResources appRes)
    {
      boolean changed = false;
      for(Iterator<AppResEntity> it = list.iterator(); it.hasNext(); )
      {
        AppResEntity entity = it.next();
        if(entity.entityKey.equals(appResKey))
        {
          // Replacing in place keeps the entry's position in the search order.
          entity.appRes = appRes;
          changed = true;
          break;
        }
      }
      
      if(!changed)
      {
        // New keys go to the front, so findImageFile tries the newest bundles first.
        list.add(0, new AppResEntity(appResKey, appRes));
      }
    }
  }
}
