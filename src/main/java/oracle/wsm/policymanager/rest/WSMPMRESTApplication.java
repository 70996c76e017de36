/*
 * Sets up the JAX-RS application behind the policy manager REST API. The runtime reads getClasses
 * for the provider and listing classes, which it creates itself, and getSingletons for the
 * resource objects it serves as handed over. After the container builds the application instance,
 * configureSwagger runs and points Swagger at the resources package. ApiListingResource then
 * publishes an API description built from the classes in the same package as the resources
 * registered here.
 */
package oracle.wsm.policymanager.rest;

import io.swagger.jaxrs.config.BeanConfig;
import io.swagger.jaxrs.listing.ApiListingResource;
import io.swagger.jaxrs.listing.SwaggerSerializers;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.ws.rs.core.Application;

import oracle.wsm.agent.handler.jaxrs.annotation.ApplicationType;
import oracle.wsm.policymanager.rest.resources.AttributeMappingResource;
import oracle.wsm.policymanager.rest.resources.AttributeResource;
import oracle.wsm.policymanager.rest.resources.ConfigOverrideResource;
import oracle.wsm.policymanager.rest.resources.ConfigurationResource;
import oracle.wsm.policymanager.rest.resources.DiscoveryInfoResource;
import oracle.wsm.policymanager.rest.resources.IssuerResource;
import oracle.wsm.policymanager.rest.resources.KeyIdentifierResource;
import oracle.wsm.policymanager.rest.resources.NameIdMappingResource;
import oracle.wsm.policymanager.rest.resources.NameIdResource;
import oracle.wsm.policymanager.rest.resources.PolicyReferenceResource;
import oracle.wsm.policymanager.rest.resources.PolicySetResource;
import oracle.wsm.policymanager.rest.resources.ProxyResource;
import oracle.wsm.policymanager.rest.resources.RelyingPartyResource;
import oracle.wsm.policymanager.rest.resources.RepositoryResource;
import oracle.wsm.policymanager.rest.resources.RoleMappingResource;
import oracle.wsm.policymanager.rest.resources.TokenAttributeRuleResource;
import oracle.wsm.policymanager.rest.resources.TrustResource;
import oracle.wsm.policymanager.rest.resources.TrustedKeyResource;
import oracle.wsm.policymanager.rest.resources.VirtualUserResource;

import org.glassfish.jersey.jackson.JacksonFeature;

/**
 * Annotated for the agent's JAX-RS handling; the number is passed through as given.
 */
@ApplicationType(1157831318)
public class WSMPMRESTApplication extends Application {

  @Override
  public Set<Class<?>> getClasses() {
    Set<Class<?>> classes = new HashSet<>();
    // Registers Jersey's Jackson support so that request and response bodies can be read and
    // written as JSON.
    classes.add(JacksonFeature.class);
    // ApiListingResource serves the generated Swagger document and SwaggerSerializers writes it
    // out, so the listing needs both classes registered together.
    classes.add(ApiListingResource.class);
    classes.add(SwaggerSerializers.class);
    // Holds classes, not instances: the runtime creates and manages these objects itself.
    return classes;
  }

  @PostConstruct
  public void configureSwagger() {
    // The BeanConfig is not kept in a field; its effect comes from the scan that setScan starts at
    // the end.
    BeanConfig beanConfig = new BeanConfig();
    beanConfig.setVersion("v2");
    beanConfig.setTitle("Documentation for OWSM PolicyManager Rest APIs");
    beanConfig.setSchemes(new String[] { "https" });
    beanConfig.setBasePath("/v2");
    // Must name the package of the imported resource classes; classes outside it do not appear in
    // the generated document.
    beanConfig.setResourcePackage("oracle.wsm.policymanager.rest.resources");
    beanConfig.setPrettyPrint(true);
    // setScan(true) starts the scan using the values set above, so it has to stay the last call.
    beanConfig.setScan(true);
  }

  @Override
  public Set<Object> getSingletons() {
    // Each call builds new resource objects, but the runtime treats what it gets back as
    // singletons, so one object per resource serves every request.
    HashSet<Object> set = new HashSet<>();
    PolicySetResource polsetRes = new PolicySetResource();
    PolicyReferenceResource polrefRes = new PolicyReferenceResource();
    ConfigOverrideResource configORRes = new ConfigOverrideResource();
    ConfigurationResource configurationRes = new ConfigurationResource();
    RepositoryResource repositoryRes = new RepositoryResource();
    TrustResource trustRes = new TrustResource();
    IssuerResource issuerRes = new IssuerResource();
    TrustedKeyResource tKeyRes = new TrustedKeyResource();
    KeyIdentifierResource kidRes = new KeyIdentifierResource();

    RelyingPartyResource relyingPartyRes = new RelyingPartyResource();
    TokenAttributeRuleResource tarRes = new TokenAttributeRuleResource();

    AttributeResource attrRes = new AttributeResource();
    AttributeMappingResource amRes = new AttributeMappingResource();
    VirtualUserResource vuRes = new VirtualUserResource();
    RoleMappingResource rmRes = new RoleMappingResource();
    NameIdResource niRes = new NameIdResource();
    NameIdMappingResource nimRes = new NameIdMappingResource();

    DiscoveryInfoResource diRes = new DiscoveryInfoResource();
    
    ProxyResource pxyRes = new ProxyResource();

    // Nineteen objects are added, one for each resource built above; HashSet order is irrelevant,
    // and a resource that is built but not added is not registered by this method.
    set.add(polsetRes);
    set.add(polrefRes);
    set.add(configORRes);
    set.add(configurationRes);
    set.add(repositoryRes);
    set.add(trustRes);
    set.add(issuerRes);
    set.add(tKeyRes);
    set.add(relyingPartyRes);
    set.add(kidRes);
    set.add(tarRes);
    set.add(attrRes);
    set.add(amRes);
    set.add(vuRes);
    set.add(rmRes);
    set.add(niRes);
    set.add(nimRes);
    set.add(diRes);
    set.add(pxyRes);

    return set;
  }

}
