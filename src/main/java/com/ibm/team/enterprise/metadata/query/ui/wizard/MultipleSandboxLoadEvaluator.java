/*
 * Finds configurations, each a connection and component pair, that a load would leave shared by
 * more than one sandbox. Before calling getMultipleSandboxLoads, the caller supplies per-sandbox
 * load requests through setRequests and supplies planned load locations and collisions through the
 * two setters. The call collects every configuration named in the requests and asks SharingManager
 * which sandboxes already share each one. It then groups the planned and colliding load locations
 * by configuration. Any configuration whose planned sandboxes plus already-sharing sandboxes
 * number more than one produces a MultipleSandboxLoad.
 */
package com.ibm.team.enterprise.metadata.query.ui.wizard;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.load.LoadLocation;
import com.ibm.team.filesystem.client.internal.load.LoadRequest;
import com.ibm.team.filesystem.client.internal.operations.MultipleSandboxLoad;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationFacade;
import com.ibm.team.filesystem.client.operations.ICollision;
import com.ibm.team.filesystem.client.operations.ILoadLocation;
import com.ibm.team.filesystem.client.operations.IMultipleSandboxLoad;
import com.ibm.team.scm.client.IConnection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class MultipleSandboxLoadEvaluator {


    /**
     * Requests are keyed by sandbox, then by connection, then by configuration. The request sets
     * held here are copies made in setRequests.
     */
    private Map<ISandbox, Map<IConnection, Map<ConfigurationFacade, Set<LoadRequest>>>> requestsByCFA;
    private Collection<ICollision> collisionsValues;
    private Collection<LoadLocation> treesToLoadValues;
    
    /**
     * This stores the caller's collection reference, so it must not be null once
     * getMultipleSandboxLoads runs.
     */
    public void setCollisionsValues(Collection<ICollision> collisionsValues) {
		this.collisionsValues = collisionsValues;
	}

	/**
	 * This also stores the reference itself; it is read back through getItemsToLoadValues during
	 * validation.
	 */
	public void setTreesToLoadValues(Collection<LoadLocation> treesToLoadValues) {
		this.treesToLoadValues = treesToLoadValues;
	}

	/**
     * Get the collisions that were set on this evaluator
     *
     * @return collisions
     */
    public final Collection<ICollision> getCollisionsValues() {
        return collisionsValues;
    }

    public final Collection<LoadLocation> getItemsToLoadValues() {
        return treesToLoadValues;
    }
    
	/**
	 * Progress is split 10 to 90 between looking up existing sandboxes and grouping load
	 * locations.
	 */
	public final Collection<IMultipleSandboxLoad> getMultipleSandboxLoads(IProgressMonitor progress)
			throws FileSystemException {
		SubMonitor monitor = SubMonitor.convert(progress,100);
		Set<ConfigurationFacade> affectedConfigurations = getAffectedConfigurations();
		Map<ConfigurationFacade, Set<ISandbox>> configurationSandboxes;
		configurationSandboxes = getConfigurationSandboxes(affectedConfigurations, monitor.newChild(10));
		return validateMultipleCopyFileAreas(configurationSandboxes, monitor.newChild(90));
	}
    
    /**
     * Calling this again for the same sandbox replaces its earlier entry. The inner maps and
     * request sets are copied, so later changes to the caller's maps are not seen here.
     */
    public void setRequests(ISandbox sandbox, Map<IConnection, Map<ConfigurationFacade, Set<LoadRequest>>> requests) {
        if (requestsByCFA == null) {
            requestsByCFA = new HashMap<ISandbox, Map<IConnection, Map<ConfigurationFacade, Set<LoadRequest>>>>();
        }
        HashMap<IConnection, Map<ConfigurationFacade, Set<LoadRequest>>> bySandbox = new HashMap<IConnection, Map<ConfigurationFacade, Set<LoadRequest>>>();
        requestsByCFA.put(sandbox, bySandbox);
        for (Map.Entry<IConnection, Map<ConfigurationFacade, Set<LoadRequest>>> entry : requests.entrySet()) {
            HashMap<ConfigurationFacade, Set<LoadRequest>> byConnection = new HashMap<ConfigurationFacade, Set<LoadRequest>>();
            bySandbox.put(entry.getKey(), byConnection);
            for (Map.Entry<ConfigurationFacade, Set<LoadRequest>> entry2 : entry.getValue().entrySet()) {
                byConnection.put(entry2.getKey(), new HashSet<LoadRequest>(entry2.getValue()));
            }
        }
    }
    
	/**
	 * Takes the union of configuration keys across all sandboxes and connections. A configuration
	 * requested by several sandboxes appears once, through ConfigurationFacade equality.
	 */
	private Set<ConfigurationFacade> getAffectedConfigurations() {
		HashSet<ConfigurationFacade> configurationsAffected = new HashSet<ConfigurationFacade>();
		for (Map<IConnection, Map<ConfigurationFacade, Set<LoadRequest>>> requestsByConnection : requestsByCFA.values()) {
			for (Map<ConfigurationFacade, Set<LoadRequest>> requestsByConfig : requestsByConnection.values()) {
				configurationsAffected.addAll(requestsByConfig.keySet());
			}
		}
		return configurationsAffected;
	}

	private Map<ConfigurationFacade, Set<ISandbox>> getConfigurationSandboxes(
			Set<ConfigurationFacade> affectedConfigurations, IProgressMonitor progress) throws FileSystemException {
		// Progress gets one tick per configuration, and each configuration makes one
		// SharingManager query.
		SubMonitor monitor = SubMonitor.convert(progress,affectedConfigurations.size());
		HashMap<ConfigurationFacade, Set<ISandbox>> result = new HashMap<ConfigurationFacade, Set<ISandbox>>(); 
		for (ConfigurationFacade configuration: affectedConfigurations) {
			Collection<ISandbox> sandboxes = SharingManager.getInstance().getSandboxes(configuration, monitor.newChild(1));
			// Sandboxes that already share this configuration are kept as a set so they can be
			// merged with the planned sandboxes later.
			result.put(configuration, new HashSet<ISandbox>(sandboxes));
		}
		return result;
	}

	private Collection<IMultipleSandboxLoad> validateMultipleCopyFileAreas(
			Map<ConfigurationFacade, Set<ISandbox>> configurationSandboxes, IProgressMonitor monitor)
			throws FileSystemException {

		// Now we look to be sure that no two File Areas are loading the same configuration
		Map<ConfigurationFacade, Set<ISandbox>> multipleCFA = new HashMap<ConfigurationFacade, Set<ISandbox>>();
		Map<ConfigurationFacade, Set<ILoadLocation>> loadLocations = new HashMap<ConfigurationFacade, Set<ILoadLocation>>();
        // Planned loads are recorded first, then every collision's locations, all into the same
        // two maps keyed by configuration.
        recordSandbox((Collection<? extends ILoadLocation>)getItemsToLoadValues(), multipleCFA, loadLocations);
        for (ICollision collision : getCollisionsValues()) {
            recordSandbox(collision.getLocations(), multipleCFA, loadLocations);
        }
        
		Collection<IMultipleSandboxLoad> result = new ArrayList<IMultipleSandboxLoad>();
		for (Map.Entry<ConfigurationFacade, Set<ISandbox>> entry : multipleCFA.entrySet()) {
			ConfigurationFacade configuration = entry.getKey();
			Set<ISandbox> loadedSandboxes = configurationSandboxes.get(configuration);
			Set<ISandbox> sandboxes = entry.getValue();
			// A configuration that appears only in load locations, not in the requests, was never
			// looked up, so the map gives null and only its planned sandboxes are counted.
			if (loadedSandboxes != null) {
				sandboxes.addAll(loadedSandboxes);
			}
			// For example, a component planned into sandbox A and already shared by sandbox B
			// gives {A, B}, size 2, and is reported. If it is already shared only by A, the set
			// stays {A} and is not reported.
			if (sandboxes.size() > 1) {
				// The locations lookup has an entry for every key of multipleCFA, because
				// recordSandbox always fills both maps for the same configuration.
				MultipleSandboxLoad multipleSandboxLoad = new MultipleSandboxLoad(configuration, sandboxes, loadLocations.get(configuration));
				result.add(multipleSandboxLoad);
			}
		}

        return result;
	}

	private void recordSandbox(Collection<? extends ILoadLocation> toLoad,
			Map<ConfigurationFacade, Set<ISandbox>> multipleCFA, Map<ConfigurationFacade, Set<ILoadLocation>> loadLocations) {
		for (ILoadLocation loadLocation : toLoad) {
            // A new facade is built for each location, so grouping depends on ConfigurationFacade
            // equality for equal connection and component pairs.
            ConfigurationFacade configuration = new ConfigurationFacade(loadLocation.getConnection(), loadLocation.getComponent());
            Set<ISandbox> sandboxes = multipleCFA.get(configuration);
            // The set is created the first time a configuration is seen; after that the same set
            // gathers every sandbox for that configuration.
            if (sandboxes == null){
            	sandboxes = new HashSet<ISandbox>();
            	multipleCFA.put(configuration, sandboxes);
            }
            sandboxes.add(loadLocation.getSandbox());
            Set<ILoadLocation> locations = loadLocations.get(configuration);
            // The locations set is created on first use in the same way, so every location for a
            // configuration ends up in one set.
            if (locations == null){
            	locations = new HashSet<ILoadLocation>();
            	loadLocations.put(configuration, locations);
            }
            locations.add(loadLocation);
        }
	}
}
