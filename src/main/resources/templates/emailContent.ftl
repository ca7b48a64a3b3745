<#ftl output_format="HTML">
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"></head>
<body>
<p>更新时间：${updateTime}</p>
<#list apiResultsList as apiResults>
<h2>${apiResults.name}</h2>
<#list apiResults.apiResultList as apiResult>
<h3>${apiResult.name}</h3>
<ol>
<#list apiResult.dataList as data>
<li><a href="${data.url}">${data.title}</a> ${data.hot}</li>
</#list>
</ol>
</#list>
</#list>
</body>
</html>
