/*
 * Wraps the Java Web Start (JNLP) services for two jobs: making sure a named resource under the
 * application's code base is in the download cache, and keeping a KConfig.Settings object in the
 * JNLP persistence store under the code base URL. Downloader does all its work in its constructor,
 * using a listener whose progress callback sets the started flag that the constructor checks once
 * loadResource returns. Storage looks up its services on every call and keeps no state between
 * calls; its load turns every failure into null, while its save throws.
 */
package raft.karga.world;

import java.net.URL;
import java.util.MissingResourceException;

import javax.jnlp.BasicService;
import javax.jnlp.DownloadService;
import javax.jnlp.DownloadServiceListener;
import javax.jnlp.FileContents;
import javax.jnlp.PersistenceService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;

import raft.karga.core.Logger;
import raft.karga.core.Util;

public class Jnlp {
  
  private static final Logger logger = Logger.getLogger();
  
  public static class Downloader {
    
    /**
     * Set by the listener's progress callback; read once, right after loadResource, to decide
     * whether the download ever got going.
     */
    private boolean started = false;
    
    /**
     * ServiceManager.lookup throws UnavailableServiceException outside Web Start, and that
     * exception reaches the caller; a cached resource returns at once, with no download.
     */
    public Downloader(String resourceName) throws Exception {

      BasicService basicService = (BasicService)ServiceManager.lookup("javax.jnlp.BasicService");
      DownloadService downloadService = (DownloadService) ServiceManager.lookup("javax.jnlp.DownloadService");

      // Resolved against the code base, so a relative name lands beside the launched application.
      URL resourceUrl = new URL(basicService.getCodeBase(), resourceName);
      if (downloadService.isResourceCached(resourceUrl, null)) {
        logger.fine("resource already cached, returning: {0}", resourceName);
        return;
      }
      downloadService.loadResource(resourceUrl, null, new DownloadListener());
      if (!started) {
        // The MissingResourceException carries the resource URL as its message text.
        throw new MissingResourceException("" + resourceUrl, null, null);
      }
    }

    /**
     * Inner rather than static, so that progress can write the enclosing instance's started flag.
     */
    class DownloadListener implements DownloadServiceListener {

      @Override
      public void progress(URL url, String version, long readSoFar, long total, int overallPercent) {
        logger.fine("progress {0}/{1}: {2}, {3}, version {4}", readSoFar, total, overallPercent, url, version);
        // A negative overall percent does not count as a start.
        if (overallPercent >= 0) {
          started = true;
        }
      }

      @Override
      public void validating(URL url, String version, long entry, long total, int overallPercent) {
        logger.fine("validating resource {0}, version {1}", url, version);
      }

      @Override
      public void upgradingArchive(URL url, String version, int patchPercent, int overallPercent) {
        logger.fine("upgrading archive {0}, version {1}", url, version);
      }

      @Override
      public void downloadFailed(URL url, String version) {
        logger.warning("failed {0}, version {1}", url, version);
      }
    }    
  }
  
  public static class Storage {
    
    /**
     * Maximum size asked for when the entry is first created: 16 * 1024 = 16384 bytes.
     */
    private static final long FILE_SIZE = 16 * 1024; // in bytes
    
    public static void saveSettings(KConfig.Settings settings) throws Exception {
      BasicService basicService = null;
      PersistenceService persistenceService = null;
      try {
        basicService = (BasicService)ServiceManager.lookup("javax.jnlp.BasicService");
        persistenceService = (PersistenceService)ServiceManager.lookup("javax.jnlp.PersistenceService");
      } catch (UnavailableServiceException e) {
        logger.fine("persistenceService unavailable throwing IllegalStateException");
        throw new IllegalStateException("persistenceService service unavailable");
      }
      // The code base URL is the single key for stored settings, so save and load must resolve the
      // same one.
      URL url = basicService.getCodeBase();
      
      FileContents fileContents = null;
      // Any exception from get is taken to mean that no entry exists yet, so the entry is created
      // and get is retried; a second failure propagates.
      try {
        fileContents = persistenceService.get(url);
      } catch (Exception e) {
        persistenceService.create(url, FILE_SIZE);
        fileContents = persistenceService.get(url);
      }
      
      // true asks for the existing contents to be overwritten.
      Util.Resource.saveObjectToStream(fileContents.getOutputStream(true), settings);
      logger.info("saved settings to {0}", url);
    }
    
    public static KConfig.Settings loadSettings() throws Exception {
      KConfig.Settings settings = null;
      try {
        BasicService basicService = (BasicService)ServiceManager.lookup("javax.jnlp.BasicService");
        PersistenceService persistenceService = (PersistenceService)ServiceManager.lookup("javax.jnlp.PersistenceService");
        URL url = basicService.getCodeBase();
        
        FileContents fileContents = persistenceService.get(url);
        settings = (KConfig.Settings)Util.Resource.loadObjectFromStream(fileContents.getInputStream());
        logger.info("loaded settings from {0}", url);
      } catch (UnavailableServiceException e) {
        logger.fine("persistenceService unavailable");
      } catch (Exception e) { /* non existant resource */
        logger.info("couldnt load settings from {0}", e);
      }
      return settings;
    }
  }
}
