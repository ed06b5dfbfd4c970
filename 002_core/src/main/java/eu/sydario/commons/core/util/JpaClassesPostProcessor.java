/*
 * Scans the configured packages for classes annotated @Entity, @MappedSuperclass or @Embeddable
 * and registers their names as managed classes of a JPA persistence unit. Spring first calls
 * setResourceLoader, then afterPropertiesSet, which runs the scan and fills persistentClasses. The
 * persistence unit callback later reads that set, so the scan must finish before it.
 */
package eu.sydario.commons.core.util;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Embeddable;
import javax.persistence.Entity;
import javax.persistence.MappedSuperclass;

import org.apache.log4j.LogMF;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ResourceLoaderAware;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternUtils;
import org.springframework.core.type.classreading.CachingMetadataReaderFactory;
import org.springframework.core.type.classreading.MetadataReader;
import org.springframework.core.type.classreading.MetadataReaderFactory;
import org.springframework.core.type.classreading.SimpleMetadataReaderFactory;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.core.type.filter.TypeFilter;
import org.springframework.orm.jpa.persistenceunit.MutablePersistenceUnitInfo;
import org.springframework.orm.jpa.persistenceunit.PersistenceUnitPostProcessor;
import org.springframework.util.ClassUtils;
import org.springframework.util.SystemPropertyUtils;

/**
 * Class searches for classes annotated as @Entity, @MappedSuperclass and @Embeddable and adds them to persistence unit.
 * Logical name of cf@PackagesToScan of LocalContainerEntityManagerFactoryBean.
 */
public class JpaClassesPostProcessor implements PersistenceUnitPostProcessor, 
        InitializingBean, 
        ResourceLoaderAware {
    private List<String> packages;
    /**
     * Being a set, it holds a class only once, even when overlapping packages find it twice.
     */
    private Set<Class<?>> persistentClasses = new HashSet<Class<?>>();
    private ResourcePatternResolver resourcePatternResolver;
    /**
     * Stays in use only until setResourceLoader swaps in a caching factory tied to the loader.
     */
    private MetadataReaderFactory metadataReaderFactory = new SimpleMetadataReaderFactory();
    
    private static final String CLASS_RESOURCE_PATTERN = "**/*.class";
    private static final TypeFilter ENTITY_FILTER = new AnnotationTypeFilter(Entity.class);
    private static final TypeFilter MAPPED_SUPERCLASS_FILTER = new AnnotationTypeFilter(MappedSuperclass.class);
    private static final TypeFilter EMBEDDABLE_FILTER = new AnnotationTypeFilter(Embeddable.class);

    private static final Logger log = Logger.getLogger(JpaClassesPostProcessor.class);
    
    @Override
    public void postProcessPersistenceUnitInfo(MutablePersistenceUnitInfo persistenceUnitInfo) {
        // An empty set, from no packages or no matches, is logged but still leaves the unit
        // unchanged.
        if (persistentClasses.isEmpty()) {
            log.warn("No persistent class found.");
        } else {
            LogMF.debug(log, "Found persistent classes: {0}", persistentClasses);
        }
        
        for (Class<?> c : persistentClasses) {
            persistenceUnitInfo.addManagedClassName(c.getName());
        }
    }
    
    /**
     * Uses Spring ResourceLoader to search for persistent classes.
     */
    @Override
    public void setResourceLoader(ResourceLoader resourceLoader) {
        // The scan needs this resolver, so the resource loader must be set before
        // afterPropertiesSet runs.
        this.resourcePatternResolver = ResourcePatternUtils.getResourcePatternResolver(resourceLoader);
        this.metadataReaderFactory = new CachingMetadataReaderFactory(resourceLoader);
    }
    
    /**
     * Sets packages to scan.
     */
    public void setPackages(List<String> packages) {
        this.packages = packages;
    }
    
    /**
     * Scan packages for persistent classes.
     * @see javax.persistence.Entity
     * @see javax.persistence.MappedSuperclass
     * @see javax.persistence.Embeddable
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        // With no packages the scan is skipped and persistentClasses stays empty.
        if (packages == null || packages.isEmpty()) {
            return;
        } else {
            // The set is rebuilt, so a second call rescans from scratch and does not add to old
            // results.
            this.persistentClasses = new HashSet<Class<?>>();
            try {
                for (String p : packages) {
                    scanPackage(p);
                }
            } catch (IOException ex) {
                    throw new RuntimeException("I/O failure during classpath scanning", ex);
            }
        }
    }
    
    /**
     * Scans one package for classes.
     */
    private void scanPackage(String packageName) throws Exception {
        String packageSearchPath = ResourcePatternResolver.CLASSPATH_ALL_URL_PREFIX +
        ClassUtils.convertClassNameToResourcePath(SystemPropertyUtils.resolvePlaceholders(packageName)) + "/" + CLASS_RESOURCE_PATTERN;
        LogMF.debug(log, "Scanning path {0} for persistent classes.", packageSearchPath);
        Resource[] resources = this.resourcePatternResolver.getResources(packageSearchPath);

        for (Resource resource : resources) {
            // Resources that cannot be read are skipped silently.
            if (resource.isReadable()) {
                MetadataReader metadataReader = this.metadataReaderFactory.getMetadataReader(resource);

                // Class metadata is read without loading the class, so only matching classes are
                // loaded.
                if ((ENTITY_FILTER.match(metadataReader, this.metadataReaderFactory) ||
                    MAPPED_SUPERCLASS_FILTER.match(metadataReader, this.metadataReaderFactory) ||
                    EMBEDDABLE_FILTER.match(metadataReader, this.metadataReaderFactory))) {
                    // Class.forName loads and initializes the class, so it must be visible to this
                    // class's loader.
                    persistentClasses.add(Class.forName(metadataReader.getAnnotationMetadata().getClassName()));
                }
            }
        }
    }
}
