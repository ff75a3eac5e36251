/*
 * Runs on the UI thread after PolicyDocsLoader finishes and hands the owner's built HTML and the
 * loader's name, title and id lists to showPolicyHtml.
 */
package report;

class PolicyHtmlUpdater implements Runnable {
   final PolicyDocsLoader loader;

   PolicyHtmlUpdater(PolicyDocsLoader loader) {
      this.loader = loader;
   }

   public void run() {
      FlattenTask task = this.loader.owner;
      String html = task.policyHtml;
      PolicyDocsLoader docsLoader = this.loader;
      task.showPolicyHtml(html, docsLoader.policyNames, docsLoader.pageTitles, docsLoader.pageIds);
   }
}
