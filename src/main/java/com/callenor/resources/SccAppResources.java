package com.callenor.resources;

import java.awt.Image;
import java.io.IOException;
import java.net.URL;
import java.util.Locale;
import java.util.MissingResourceException;

import javax.swing.ImageIcon;

/**
 * This resources class uses 2 external resource bundles (in resources) named
 * text and image.<br> 
 * <br>
 * One can retrieve a text resource using one of the simple static methods 
 * {@link #getString(String)} or an image resource using {@link #getIcon(String)}.
 * <br> 
 * <br>
 * The idea of the bundles is to logically segregate all application's resources
 * on text and images.<br>
 * <br>
 * This class is intended to be used in most of the application classes/modules
 * to get text or image resources in the most simple and effective way.<br>
 * <br>
 */
public class SccAppResources 
extends BaseAppResources
{
  /** The logical application key (ID) */
  private static String APP_RESOURCE_KEY = "appResourceKey";
  
  /**
   * Constructor called in the {@link #initialize()} method.<br>
   * <br>
   * This method calls the super constructor with the default key and the
   * default bundles names.
   * 
   * @throws MissingResourceException
   * @throws IOException
   * 
   * @see SccAppResources#initialize()
   * @see SccAppResources#initialize(String)
   * @see SccAppResources#initialize(String, String, String)
   *  
   */
  protected SccAppResources()
      throws MissingResourceException, IOException
  {
      // Uses the default key together with the default bundles "com/callenor/resources/text" and
      // "com/callenor/resources/image".
      this(APP_RESOURCE_KEY);
  }

  /**
   * Constructor called in the {@link #initialize(String)} method.<br>
   * <br>
   * This method calls the super constructor passing the default bundles
   * names.
   * 
   * @throws MissingResourceException
   * @throws IOException
   * 
   * @see SccAppResources#initialize()
   * @see SccAppResources#initialize(String)
   * @see SccAppResources#initialize(String, String, String)
   *  
   */
  protected SccAppResources(String appResKey)
      throws MissingResourceException, IOException
  {
      // Goes through the protected base constructor, which supplies the default bundle names and
      // the default locale.
      super(appResKey);
  }

  /**
   * Constructor called in the {@link #initialize(String, String, String)} method.<br>
   * <br>
   * This method uses the system default locale for the given bundles.
   * 
   * @throws IOException
   * 
   * @see SccAppResources#initialize()
   * @see SccAppResources#initialize(String)
   * @see SccAppResources#initialize(String, String, String)
   *  
   */
  public SccAppResources(String appResKey, String textBundle, String imageBundle)
      throws IOException
  {
      // A null locale makes the base constructor fall back to Locale.getDefault().
      this(appResKey, textBundle, imageBundle, null);
  }

  /**
   * Creates a resources entity on the given bundles and locale.<br>
   * <br>
   * This method calls the super constructor passing the given bundles
   * names and locale.
   * 
   * @throws IOException
   * 
   * @see SccAppResources#initialize()
   * @see SccAppResources#initialize(String)
   * @see SccAppResources#initialize(String, String, String)
   *  
   */
  public SccAppResources(String appResKey, String textBundle, String imageBundle, Locale locale)
    throws IOException
  {
      super(appResKey, textBundle, imageBundle, locale);
  }

  /**
   * Creates a resources entity with the default key on the given bundles.
   * 
   * @throws MissingResourceException
   * @throws IOException
   * 
   * @see SccAppResources#initialize()
   * @see SccAppResources#initialize(String)
   * @see SccAppResources#initialize(String, String, String)
   *  
   */
  protected SccAppResources(String textBundle, String imageBundle)
      throws MissingResourceException, IOException
  {
      // The default key is combined with the given bundles, so this entity replaces any entity
      // already registered under the default key.
      this(APP_RESOURCE_KEY, textBundle, imageBundle);
  }
  
  /**
   * Adds the given resources entity to the global map of resources entities.
   * 
   * @param appRes resources entity to be added to the global map
   */
  public static void addResources(BaseAppResources appRes)
  {
    // Registers the entity under its own key, replacing an entity with the same key in place. An
    // entity whose bundles failed to load has a null key.
    appResMap.put(appRes.appResKey, appRes);
  }
  
  
  /**
   * Retrieves an ImageIcon by a given identifier from the default SccAppResources
   * image resources (should be loaded calling the {@link #initialize()} prior).
   * 
   * @param imageKey the unique key of the image resource from the given bundle
   *  
   * @return an ImageIcon object 
   */
  public static ImageIcon getIcon(String imageKey)
  {
    // These helpers always use the default key. Image lookups fall back to every other registered
    // bundle and return null rather than throwing.
    return BaseAppResources.getIcon(APP_RESOURCE_KEY, imageKey);
  }
  
  /**
   * Retrieves an Image by a given identifier from the default SccAppResources
   * image resources (should be loaded calling the {@link #initialize()} prior).
   * 
   * @param imageKey the unique key of the image resource from the given bundle
   *  
   * @return an Image object 
   */
  public static Image getImage(String imageKey)
  {
    return BaseAppResources.getImage(APP_RESOURCE_KEY, imageKey);
  }
  
  /**
   * Retrieves a URL by a given identifier from the default SccAppResources
   * image resources (should be loaded calling the {@link #initialize()} prior).  
   * 
   * @param imageKey the unique key of the image resource from the given bundle
   *  
   * @return the URL of the specified image resource 
   */
  public static URL getImageUrl(String imageKey)
  {
    return BaseAppResources.getImageUrl(APP_RESOURCE_KEY, imageKey);
  }
  
  /**
   * Retrieves a text string by a given identifier from the default SccAppResources
   * text resources (should be loaded calling the {@link #initialize()} prior).
   * 
   * @param textKey the unique key of the text resource from the given bundle
   *  
   * @return a text string 
   */
  public static String getString(String textKey)
  {
    // Unlike the image helpers, this throws MissingResourceException for an unknown text key. If
    // initialize() never ran, a plain BaseAppResources with the default bundles is created on
    // first use.
    return BaseAppResources.getString(APP_RESOURCE_KEY, textKey);
  }
  
  /**
   * Initializes a default ApplicationResources (ApplicationResources 'of type'
   * SccAppResources) with the default Id (key) and the default bundles names 
   * (text and image).<br>
   * <br>
   * @return the default SccAppResources entity of this application which now may be used
   *         to retrieve the text and image resources, or null on failure
   */
  public static SccAppResources initialize()
  {
    // The constructor registers itself, so the new object is discarded and the registered one is
    // fetched from the map.
    try{new SccAppResources();}
    catch (Exception ex){ex.printStackTrace(); return null;}
    return (SccAppResources)BaseAppResources.getAppResources(APP_RESOURCE_KEY);
  }

  /**
   * Initializes a default SccAppResources with the given Id (key) and the default 
   * bundles names (text and image).<br>
   * <br>
   * This method doesn't forget to add the newly created SccAppResources entity by the
   * given appResKey to the global map of ApplicationResources entities.
   *  
   * @param appResKey the given id (key) of the new SccAppResources entity
   *  
   * @return a SccAppResources entity with the specified appResKey and default bundles names,
   *         or null on failure
   */
  public static SccAppResources initialize(String appResKey)
  {
    // Builds an entity with the given key and the default bundles, registering it or replacing an
    // existing one.
    try{new SccAppResources(appResKey);}
    catch (Exception ex){ex.printStackTrace(); return null;}
    return (SccAppResources)BaseAppResources.getAppResources(appResKey);
  }
  
  /**
   * Initializes this ApplicationResources with the given key (ID) and the given
   * bundles names (string resources and image resources).<br>
   * <br>
   * The given appResKey could be the key of the application which uses those resources
   * or just some kind resources bundles key.
   * <br>
   * @param appResKey the key of the application resources
   * @param textBundle the external name of the string (text) resources bundle
   * @param imageBundle the external name of the image resources bundle
   * 
   * @return the SccAppResources entity specified by the appResourceKey 
   *         and the given bundles names, or null on failure
   */
  public static SccAppResources initialize(String appResKey, String textBundle, String imageBundle)
  {
    // Re-initialising with an existing key replaces that key's entity in the map.
    try{new SccAppResources(appResKey, textBundle, imageBundle);}
    catch (Exception ex){ex.printStackTrace(); return null;}
    return (SccAppResources)BaseAppResources.getAppResources(appResKey);
  }
}
