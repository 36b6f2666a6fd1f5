/* The current site's environment (site, version, host, scheme, frameIndex, channel, data);
   Leoma.generateSiteInjectJs fills it in. */
window.Leoma = window.Leoma || {};
window.Leoma.Environment = { /**/ };
